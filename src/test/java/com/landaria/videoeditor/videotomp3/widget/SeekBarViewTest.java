/*
 * Exercises the audio and video range seek bars and the video thumbnail strip under Robolectric.
 * The tests read the views' package-visible fields directly (thumbColor, thumbWidth, thumbHeight,
 * labelSize, markerBitmap and the thumb bitmaps), which is why the class sits in the widget
 * package. One test builds bars from attributes, and one lays a bar out at a known width and
 * drives it with synthetic touches. One detaches and reattaches bars before measuring them, and
 * one reads the strip's private frame list by reflection while waiting for frames through
 * MediaFixtures.idleUntil.
 */
package com.landaria.videoeditor.videotomp3.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SeekBarViewTest {

    /** Without icon attributes both bars draw their own thumbs and marker; the styleable is read by index. */
    @Test
    public void buildsWithoutIconsAndReadsAttributesByIndex() {
        Context context = RuntimeEnvironment.getApplication();
        // Only two attributes are set and the rest take the view's defaults, so the checks below
        // separate values read from the set from the fallbacks.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.msb_thumbColor, "#FF00FF00")
                .addAttribute(R.attr.msb_handleWidth, "30px")
                .build();
        // The audio bar gets the attribute set; the video bar is built from the context alone, so
        // it shows the defaults.
        AudioSeekBarView audio = new AudioSeekBarView(context, attrs);
        VideoSeekBarView video = new VideoSeekBarView(context);

        // The string #FF00FF00 parses to opaque green, and the 30px width is taken with no density
        // scaling, so it compares exactly with 30f.
        assertEquals(0xFF00FF00, audio.thumbColor);
        assertEquals(30f, audio.thumbWidth, 0f);
        // the fallback marker is a rounded bar 24 dp tall, 40% as wide
        assertEquals(24, audio.markerBitmap.getHeight());
        // At the test's density one dp is one pixel, since the 24 dp marker measures 24 px; 40% of
        // 24 is 9.6, and the expected 9 means the width is cut down, not rounded.
        assertEquals(9, video.markerBitmap.getWidth());
        // Without attributes the video bar's thumb color is opaque red.
        assertEquals(0xFFFF0000, video.thumbColor);
    }

    /** Dragging the start thumb reports start, moves and the new range through the one listener. */
    @Test
    public void dragReportsThroughDurationControllerListener() {
        VideoSeekBarView bar = new VideoSeekBarView(RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<>();
        // Each callback appends a tag carrying the thumb code, so the list order is the call
        // order.
        bar.setOnDurationListener(new MediaSeekBarView.DurationControllerListener() {
            @Override
            public void onRangeChanged(long startMs, long endMs, long positionMs, int dragging) {
                calls.add("range " + dragging + " " + startMs + "-" + endMs);
            }

            @Override
            public void onPositionDragging(MediaSeekBarView view, long positionMs, int dragging) {
                calls.add("move " + dragging);
            }

            @Override
            public void onDragStarted(MediaSeekBarView view, long positionMs, int dragging) {
                calls.add("down " + dragging);
            }
        });
        // the track is the width between the two thumbs: 1000 px
        int width = 1000 + 2 * (int) bar.thumbWidth;
        // With an exact width and an unspecified height the bar picks its own height, which the
        // layout call then uses.
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, width, bar.getMeasuredHeight());
        // 10000 ms over the 1000 px track is 10 ms per pixel.
        bar.setTotalDurationMs(10000);

        // The touch is at mid-height of the thumb row, and x = 5 is near the left edge, where the
        // start thumb sits while the start is at zero.
        float y = bar.thumbHeight / 2;
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Moving to x = 505 shifts the thumb 500 px, which at 10 ms per pixel is 5000 ms.
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 505, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 505, y, 0));

        // Dragging code 1 marks the start thumb in every callback checked here.
        assertEquals("down 1", calls.get(0));
        assertEquals("move 1", calls.get(1));
        // The range carries the new start of 5000 ms and the untouched end of 10000 ms; the
        // message argument prints the actual call if the check fails.
        assertTrue(calls.get(2), calls.get(2).startsWith("range 1 5000-10000"));
    }

    /** A bar taken out of its window and put back (a pager page, a reused row) measures and draws as before. */
    @Test
    public void reattachedBarsBuildTheirThumbsAgain() {
        // A set-up activity gives the bars a window, so adding and removing them runs their attach
        // and detach callbacks.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        for (MediaSeekBarView bar : new MediaSeekBarView[]{new AudioSeekBarView(activity), new VideoSeekBarView(activity)}) {
            frame.addView(bar);
            frame.removeView(bar);
            frame.addView(bar);
            bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The measured height is the thumb row plus the label height plus the marker height,
            // rounded to whole pixels.
            assertEquals(Math.round(bar.thumbHeight + bar.labelSize.y + bar.markerBitmap.getHeight()), bar.getMeasuredHeight());
            // The thumbs must be usable after the bar is back in a window, because a canvas
            // refuses to draw a recycled bitmap.
            assertTrue(!bar.startThumbBitmap.isRecycled() && !bar.endThumbBitmap.isRecycled());
        }
    }

    /** A long video's strip fills with frames; a new width replaces them instead of adding to them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings("unchecked")
    public void thumbStripOfALongVideoIsRebuiltForANewWidth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 37 minutes: its length in microseconds is past the int range
        File video = new File(context.getCacheDir(), "long.mp4");
        // This runs ffmpeg from the machine's PATH to write a plain 32x32 H.264 video at one frame
        // per second for 2220 s, which is 2,220,000,000 µs and so above Integer.MAX_VALUE
        // (2,147,483,647).
        MediaFixtures.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=blue:size=32x32:rate=1:duration=2220",
                "-c:v", "libx264", "-y", video.getPath());
        MediaThumbView strip = new MediaThumbView(context);
        strip.setVideoPath(video.getPath());
        // The private thumbnails list is taken by reflection, and that same list object is polled
        // below, so the checks see frames added later for as long as the view keeps that list.
        Field field = MediaThumbView.class.getDeclaredField("thumbnails");
        field.setAccessible(true);
        final List<Bitmap> thumbs = (List<Bitmap>) field.get(strip);

        // A 200 by 50 layout should yield four frames, and idleUntil runs pending work until they
        // are in.
        strip.layout(0, 0, 200, 50);
        MediaFixtures.idleUntil(() -> thumbs.size() == 4);
        // Shrinking to 120 by 40 must replace the old frames: the test waits for two 40 px wide
        // frames and then checks that the list holds only those two, not the old four as well.
        strip.layout(0, 0, 120, 40);
        MediaFixtures.idleUntil(() -> thumbs.stream().filter(b -> b.getWidth() == 40).count() == 2);
        assertEquals(2, thumbs.size());
    }
}
