package com.android.libary.mediapicker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.landaria.videoeditor.videotomp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Media files made with the machine's ffmpeg on the emulated external storage, the media
 * database stand-in, and waiting for the loaders.
 */
public final class PickerTestSupport {
  public static final String IMAGE = "-f lavfi -i color=red:size=32x32 -frames:v 1";
  public static final String VIDEO = "-f lavfi -i testsrc=duration=1:size=64x48:rate=5 -f lavfi"
      + " -i sine=duration=1 -shortest";
  public static final String AUDIO = "-f lavfi -i sine=duration=1";

  public static void registerMediaStore() {
    Robolectric.buildContentProvider(MediaProvider.class).create("media");
  }

  /**
   * Makes a file under the external storage; a later call makes a newer file.
   */
  public static File make(String path, String ffmpegInput, long modifiedSeconds) throws Exception {
    File file = new File(Environment.getExternalStorageDirectory(), path);
    file.getParentFile().mkdirs();
    List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-y", "-v", "error"));
    command.addAll(Arrays.asList(ffmpegInput.split(" ")));
    command.add(file.getPath());
    Process process = new ProcessBuilder(command).inheritIO().start();
    if (process.waitFor() != 0) {
      throw new IllegalStateException("ffmpeg failed for " + path);
    }
    file.setLastModified(modifiedSeconds * 1000);
    return file;
  }

  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The first view of a type in a view tree, or null.
   */
  public static <T extends View> T find(View root, Class<T> type) {
    if (type.isInstance(root)) {
      return type.cast(root);
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Lays the list out and returns the row view of a position.
   */
  public static View row(RecyclerView list, int position) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 2000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /**
   * The position of the row whose name is shown.
   */
  public static int indexOf(RecyclerView list, String name) {
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      TextView nameView = row(list, i).findViewById(R.id.mp_name);
      if (name.contentEquals(nameView.getText())) {
        return i;
      }
    }
    throw new AssertionError(name + " not listed");
  }
}
