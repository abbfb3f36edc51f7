package com.landaria.videoeditor.videotomp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.android.libary.mediapicker.PickerTestSupport;
import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.ConcatEntity;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.widget.MediaTimeView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import unnamed.MetadataDatabase;

/**
 * The editors' jobs from the menu: the picker hands the file over, the range and settings are set
 * on the screen, and ffmpeg makes the file SaveActivity queues.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    private static final String VIDEO = "-f lavfi -i testsrc=duration=6:size=320x240:rate=25"
            + " -f lavfi -i sine=duration=6 -shortest -c:v libx264 -c:a aac";
    private Application app;

    @Before
    public void setUp() throws Exception {
        MediaFixtures.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PickerTestSupport.registerMediaStore();
        MediaFixtures.install(app);
    }

    @Test
    public void cutsAudio() throws Exception {
        extractable(PickerTestSupport.make("Music/song.mp3", "-f lavfi -i sine=duration=12", 1000));
        CutterAudioActivity cutter = open(CutterAudioActivity.class, pick(R.id.btn_cut_audio, 0));
        long[] range = setRange(cutter, 2000, 8000);
        cutter.findViewById(R.id.btn_process).performClick();
        File out = save(cutter, "data_1", true);

        assertEquals("mp3", MediaFixtures.probe(out, "stream=codec_name"));
        assertEquals((range[1] - range[0]) / 1000.0, seconds(out), 0.2);
    }

    @Test
    public void cutsVideoToAnotherContainerWithoutAudio() throws Exception {
        extractable(PickerTestSupport.make("Movies/clip.mp4", VIDEO, 1000));
        CutterVideoActivity cutter = open(CutterVideoActivity.class, pick(R.id.btn_cut_video, 0));
        long[] range = setRange(cutter, 1000, 4000);
        select(cutter, R.id.spinner_output, "mkv");
        cutter.findViewById(R.id.skip_audio_checkbox).performClick();
        cutter.findViewById(R.id.btn_process).performClick();
        File out = save(cutter, "data_2", false);

        assertTrue(out.getName().endsWith(".mkv"));
        assertEquals("h264", MediaFixtures.probe(out, "stream=codec_name"));
        assertEquals((range[1] - range[0]) / 1000.0, seconds(out), 0.2);
    }

    @Test
    public void compressesVideo() throws Exception {
        extractable(PickerTestSupport.make("Movies/clip.mp4", VIDEO, 1000));
        CompressVideoActivity compress = open(CompressVideoActivity.class, pick(R.id.btn_compress_video, 0));
        long[] range = setRange(compress, 1000, 5000);
        select(compress, R.id.spinner_video_size, "240x180");
        // the advanced dialog's OK keeps its shown defaults: crf 32, preset fast, tune fastdecode
        compress.findViewById(R.id.btn_advance_tag).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        compress.findViewById(R.id.btn_process).performClick();
        File out = save(compress, "data_2", false);

        assertEquals("240", MediaFixtures.probe(out, "stream=width").split("\n")[0]);
        assertEquals((range[1] - range[0]) / 1000.0, seconds(out), 0.2);
    }

    @Test
    public void mergesAudio() throws Exception {
        extractable(PickerTestSupport.make("Music/a.mp3", "-f lavfi -i sine=duration=3", 2000));
        extractable(PickerTestSupport.make("Music/b.mp3", "-f lavfi -i sine=frequency=880:duration=4", 1000));
        ConcatAudioActivity concat = Robolectric.buildActivity(ConcatAudioActivity.class,
                pick(R.id.btn_merge_audio, 0, 1)).setup().get();
        View process = concat.findViewById(R.id.btn_process);
        // the list loads in the background; merging needs two items
        MediaFixtures.idleUntil(process::isEnabled);
        process.performClick();
        File out = save(concat, "data_3", true);

        assertEquals(7.0, seconds(out), 0.2);
    }

    // --- the path every job shares ---

    /** Clicks a menu button and picks the row of the picker, which starts the editor. */
    private Intent pick(int button, int... rows) throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        // an interstitial may come first; the stand-in closes it on the main looper
        MediaFixtures.idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent toPicker = shadowOf(menu).getNextStartedActivity();
        CustomMediaPickerActivity picker =
                Robolectric.buildActivity(CustomMediaPickerActivity.class, toPicker).setup().get();
        RecyclerView list = picker.findViewById(R.id.mp_recycler_view);
        PickerTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        for (int row : rows) {
            PickerTestSupport.row(list, row).performClick();
        }
        if (rows.length > 1) {
            picker.findViewById(R.id.mp_done).performClick();
        }
        MediaFixtures.idleUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
        return shadowOf(picker).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        final MediaTimeView end = activity.findViewById(R.id.text_end);
        // the player or the ffmpeg probe gives the duration
        MediaFixtures.idleUntil(() -> end.getDurationMs() > 0);
        return activity;
    }

    /** Holds the time views' edges until they show the times; returns the range they show. */
    private static long[] setRange(Activity activity, long startMs, long endMs) {
        MediaTimeView start = activity.findViewById(R.id.text_start);
        MediaTimeView end = activity.findViewById(R.id.text_end);
        hold(start, start.getWidth() - 1, () -> start.getDurationMs() >= startMs);
        hold(end, 1, () -> end.getDurationMs() <= endMs);
        return new long[]{start.getDurationMs(), end.getDurationMs()};
    }

    private static void hold(View view, float x, java.util.function.BooleanSupplier until) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        for (int i = 0; i < 1000 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    private static void select(Activity activity, int spinnerId, String prefix) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(prefix)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(prefix + " not offered");
    }

    /** Confirms the save dialog, runs SaveActivity and the queue; returns the file ffmpeg made. */
    private File save(Activity editor, String extra, boolean audio) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_process).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toSave = shadowOf(editor).getNextStartedActivity();
        ArrayList<?> items = toSave.getParcelableArrayListExtra(extra);
        String path = items.get(0) instanceof ConcatEntity ? ((ConcatEntity) items.get(0)).getPath()
                : ((IOParameters) items.get(0)).getOutputPath();
        Robolectric.buildActivity(SaveActivity.class, toSave).setup();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SaveService.class, service).create().startCommand(0, 1);
        final File out = new File(path);
        final MetadataDatabase db = MetadataDatabase.getInstance(app);
        MediaFixtures.idleUntil(() -> audio ? db.getAudio(out.getPath()) != null
                : db.getVideo(out.getPath()) != null);
        return out;
    }

    /** What the device's media extractor reads from a file: its streams as ffprobe sees them. */
    static File extractable(File file) throws Exception {
        long us = (long) (seconds(file) * 1_000_000);
        String streams = MediaFixtures.run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,codec_type,width,height,sample_rate,channels,bit_rate", "-of",
                "compact=p=0", file.getPath());
        for (String line : streams.trim().split("\n")) {
            Map<String, String> s = new HashMap<>();
            for (String pair : line.split("\\|")) {
                s.put(pair.split("=")[0], pair.split("=")[1]);
            }
            MediaFormat format = "video".equals(s.get("codec_type"))
                    ? MediaFormat.createVideoFormat("video/avc", Integer.parseInt(s.get("width")),
                            Integer.parseInt(s.get("height")))
                    : MediaFormat.createAudioFormat("mp3".equals(s.get("codec_name")) ? "audio/mpeg"
                            : "audio/mp4a-latm", Integer.parseInt(s.get("sample_rate")),
                            Integer.parseInt(s.get("channels")));
            format.setLong(MediaFormat.KEY_DURATION, us);
            if (!"N/A".equals(s.get("bit_rate"))) {
                format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(s.get("bit_rate")));
            }
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[0]);
        }
        return file;
    }

    private static double seconds(File file) throws Exception {
        return Double.parseDouble(MediaFixtures.probe(file, "format=duration"));
    }
}
