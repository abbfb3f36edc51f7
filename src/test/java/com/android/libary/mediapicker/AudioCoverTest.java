/*
 * Checks cover loading for audio files through MediaGlide: an mp3 gets the cover.jpg image from
 * its own folder, while a wav file in the same folder gets no cover. load runs a blocking Glide
 * request on its own executor thread, and the test thread meanwhile idles the main looper in
 * waitFor until the future is done. The media files are made with ffmpeg, and native graphics mode
 * lets the decoded bitmap hold real pixels.
 */
package com.android.libary.mediapicker;

import static com.android.libary.mediapicker.PickerTestSupport.AUDIO;
import static com.android.libary.mediapicker.PickerTestSupport.make;
import static com.android.libary.mediapicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.libary.mediapicker.glide.CacheKey;
import com.android.libary.mediapicker.glide.MediaGlide;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioCoverTest {

  /**
   * Returns a future of the decoded bitmap for a CacheKey built from the path; the blocking get()
   * runs on a new single-thread executor, not on the test thread.
   */
  private static Future<Bitmap> load(Application app, String path) {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    return executor.submit(() -> (Bitmap) MediaGlide.getRequestManager(app).asBitmap()
        .load((Object) new CacheKey(path)).submit().get());
  }

  @Test
  public void coverComesFromTheCoverFileBesideAnMp3() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File mp3 = make("Music/Album/song.mp3", AUDIO, 1000);
    make("Music/Album/cover.jpg", "-f lavfi -i color=blue:size=32x32 -frames:v 1", 1000);
    File wav = make("Music/Album/song.wav", AUDIO, 1000);

    Future<Bitmap> cover = load(app, mp3.getPath());
    waitFor(cover::isDone);
    // The cover is a solid blue 32x32 image, so its centre pixel (16, 16) must be strongly blue
    // with little red.
    int pixel = cover.get().getPixel(16, 16);
    assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

    // Only paths ending in "mp3" have a cover loader.
    Future<Bitmap> none = load(app, wav.getPath());
    waitFor(none::isDone);
    try {
      none.get();
      throw new AssertionError("a wav file got a cover");
    } catch (ExecutionException expected) {
      // The cause is itself an ExecutionException: the inner Glide get() failed inside the task,
      // and the executor's future wrapped that exception once more.
      assertEquals(ExecutionException.class, expected.getCause().getClass());
    }
  }
}
