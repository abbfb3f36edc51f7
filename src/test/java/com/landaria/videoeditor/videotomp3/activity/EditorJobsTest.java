/*
 * Runs each editor job the way a user reaches it: a button on MenuActivity, a pick in
 * CustomMediaPickerActivity, then the editor the picker starts. pick() returns that editor's
 * intent. open() builds the editor and waits for a known duration. setRange() and select() change
 * the settings, and save() confirms the dialog, runs SaveActivity and SaveService by hand, and
 * waits until the metadata database lists the output. save() keeps the SaveActivity in saveScreen
 * for the assertions that follow. Results are checked with probe on the produced file, mostly its
 * codec, width and duration against the range the screen actually showed.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.libary.mediapicker.PickerTestSupport;
import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.ConcatEntity;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.widget.MediaTimeView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdMediatorFactory;
import unnamed.MetadataDatabase;
import unnamed.NetworkChecker;

/**
 * The editors' jobs from the menu: the picker hands the file over, the range and settings are set
 * on the screen, and ffmpeg makes the file SaveActivity queues.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    /**
     * Input arguments for a six-second 320x240 test-pattern video at 25 frames per second with a
     * sine tone. -shortest ends the output with its shorter stream, and the video is encoded as
     * H.264 with AAC audio.
     */
    private static final String VIDEO = "-f lavfi -i testsrc=duration=6:size=320x240:rate=25"
            + " -f lavfi -i sine=duration=6 -shortest -c:v libx264 -c:a aac";
    private Application app;
    /**
     * Null until save() runs; the merge and set-as tests read the save screen from here
     * afterwards.
     */
    private SaveActivity saveScreen;

    @Before
    public void setUp() throws Exception {
        MediaFixtures.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Grants the storage permissions up front, so the screens under test go straight to their
        // content instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PickerTestSupport.registerMediaStore();
        MediaFixtures.install(app);
    }

    /** The premium flag and the app-wide rewarded video mediator outlive a test: drop them. */
    @After
    public void tearDown() throws Exception {
        NetworkChecker.setPremium(app, false);
        // The mediator is held in the static field "instance". Setting it to null through
        // reflection (a null target, because the field is static) makes the next test build a new
        // one.
        java.lang.reflect.Field mediator = AdMediatorFactory.class.getDeclaredField("instance");
        mediator.setAccessible(true);
        mediator.set(null, null);
    }

    @Test
    public void cutsAudio() throws Exception {
        File song = PickerTestSupport.make("Music/song.mp3", "-f lavfi -i sine=duration=12", 1000);
        CutterAudioActivity cutter = open(CutterAudioActivity.class, pick(R.id.btn_cut_audio, 0));
        String hint = ((TextView) cutter.findViewById(R.id.text_hint)).getText().toString();
        // The hint starts with the format, then the probed bit rate divided by 1000 with integer
        // division: a bit rate of 128000 shows as "128kbps". The hint itself is the failure
        // message.
        assertTrue(hint, hint.startsWith("MP3 | " + Integer.parseInt(MediaFixtures.probe(song, "stream=bit_rate")) / 1000 + "kbps | "));
        // Holding a time view stops at the first value that reaches the target, so the result can
        // overshoot. The assertions below use the returned range, not 2000 and 8000.
        long[] range = setRange(cutter, 2000, 8000);
        cutter.findViewById(R.id.btn_process).performClick();
        File out = save(cutter, "data_1", true);

        assertEquals("mp3", MediaFixtures.probe(out, "stream=codec_name"));
        // The cut length in seconds must match the shown range within 0.2 s: a range of 2000 to
        // 8000 gives 6.0.
        assertEquals((range[1] - range[0]) / 1000.0, seconds(out), 0.2);
    }

    @Test
    public void cutsVideoToAnotherContainerWithoutAudio() throws Exception {
        PickerTestSupport.make("Movies/clip.mp4", VIDEO, 1000);
        CutterVideoActivity cutter = open(CutterVideoActivity.class, pick(R.id.btn_cut_video, 0));
        long[] range = setRange(cutter, 1000, 4000);
        select(cutter, R.id.spinner_output, "mkv");
        select(cutter, R.id.spinner_video_size, "240x180");
        cutter.findViewById(R.id.skip_audio_checkbox).performClick();
        cutter.findViewById(R.id.btn_process).performClick();
        // Video jobs come under "data_2", and false makes save() wait on the video table of the
        // metadata database.
        File out = save(cutter, "data_2", false);

        assertTrue(out.getName().endsWith(".mkv"));
        // Probe prints one line per stream, so the single "h264" shows the audio stream was left
        // out.
        assertEquals("h264", MediaFixtures.probe(out, "stream=codec_name"));
        assertEquals("240", MediaFixtures.probe(out, "stream=width"));
        assertEquals((range[1] - range[0]) / 1000.0, seconds(out), 0.2);
    }

    @Test
    public void compressesVideo() throws Exception {
        PickerTestSupport.make("Movies/clip.mp4", VIDEO, 1000);
        CompressVideoActivity compress = open(CompressVideoActivity.class, pick(R.id.btn_compress_video, 0));
        long[] range = setRange(compress, 1000, 5000);
        select(compress, R.id.spinner_video_size, "240x180");
        // the advanced dialog's OK keeps its shown defaults: crf 32, preset fast, tune fastdecode
        compress.findViewById(R.id.btn_advance_tag).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        compress.findViewById(R.id.btn_process).performClick();
        File out = save(compress, "data_2", false);

        // This output keeps its audio, so probe prints one line per stream and only the first line
        // is compared.
        assertEquals("240", MediaFixtures.probe(out, "stream=width").split("\n")[0]);
        assertEquals((range[1] - range[0]) / 1000.0, seconds(out), 0.2);
    }

    @Test
    public void mergesAudio() throws Exception {
        PickerTestSupport.make("Music/a.mp3", "-f lavfi -i sine=duration=3", 2000);
        PickerTestSupport.make("Music/b.mp3", "-f lavfi -i sine=frequency=880:duration=4", 1000);
        // Two rows are picked, so pick() clicks the picker's done button to hand both over.
        ConcatAudioActivity concat = Robolectric.buildActivity(ConcatAudioActivity.class,
                pick(R.id.btn_merge_audio, 0, 1)).setup().get();
        View process = concat.findViewById(R.id.btn_process);
        // the list loads in the background; merging needs two items
        RecyclerView rows = concat.findViewById(R.id.recycler_listView);
        MediaFixtures.idleUntil(() -> rows.getAdapter().getItemCount() > 1);
        // The first file's row shows its 3 s tone in the minutes:seconds.tenths form.
        assertEquals("00:03.0", ((TextView) ConvertJobsTest.row(rows, 0, R.id.text_duration)).getText().toString());
        // b's row is trimmed in the audio cutter its Edit opens
        ConvertJobsTest.row(rows, 1, R.id.img_more_handle).performClick();
        ConvertJobsTest.clickMenuItem(R.id.action_edit);
        // Edit starts the audio cutter from the merge screen. Its result intent is delivered back
        // by hand once the cutter has processed.
        Intent edit = shadowOf(concat).getNextStartedActivity();
        CutterAudioActivity cutter = open(CutterAudioActivity.class, edit);
        long[] range = setRange(cutter, 1000, 3000);
        cutter.findViewById(R.id.btn_process).performClick();
        shadowOf(concat).receiveResult(edit, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
        process.performClick();
        // Merge jobs come as ConcatEntity items under "data_3", whose path is the output.
        File out = save(concat, "data_3", true);

        // The merged length is the first file's 3 s plus the trimmed part of the second: a range
        // of 1000 to 3000 gives 5.0 s.
        assertEquals(3.0 + (range[1] - range[0]) / 1000.0, seconds(out), 0.2);
        // the save screen shows the merged file's length
        TextView title = saveScreen.findViewById(R.id.text_title);
        MediaFixtures.idleUntil(() -> app.getString(R.string.text_convert_sucessfully).contentEquals(title.getText()));
        // Splitting on ':' and ' ' gives minutes, then seconds with tenths, and ignores anything
        // after a space: "00:05.0" becomes 0 × 60 + 5.0.
        String[] shown = ((TextView) saveScreen.findViewById(R.id.text_duration)).getText().toString().split("[: ]");
        assertEquals(seconds(out), Integer.parseInt(shown[0]) * 60 + Double.parseDouble(shown[1]), 0.2);
    }

    @Test
    public void mergingMoreThanThreeFilesTakesARewardedVideoUnlessPremium() throws Exception {
        for (int i = 0; i < 4; i++) {
            PickerTestSupport.make("Music/" + i + ".mp3", "-f lavfi -i sine=duration=2", 1000 + i);
        }
        // Four picked files, one more than three, which is the count the test name gives for the
        // gate.
        Intent toConcat = pick(R.id.btn_merge_audio, 0, 1, 2, 3);

        // premium: the save dialog at once
        NetworkChecker.setPremium(app, true);
        process(toConcat);
        Dialog premium = ShadowDialog.getLatestDialog();
        // The premium path shows the save dialog, recognised by its process view, with no ad in
        // between.
        assertNotNull(premium.findViewById(R.id.btn_process));
        premium.dismiss();
        NetworkChecker.setPremium(app, false);

        // not premium: the rewarded video loads and plays first; its reward opens the save dialog
        process(toConcat);
        // Compares against the dialog dismissed above, so no new dialog has appeared right after
        // the click.
        assertEquals(premium, ShadowDialog.getLatestDialog());   // none before the ad's callbacks
        MediaFixtures.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_process) != null);
    }

    @Test
    public void setsTheResultAsRingtoneAndRestoresTheOldOne() throws Exception {
        PickerTestSupport.make("Music/song.mp3", "-f lavfi -i sine=duration=4", 1000);
        // No range is set here, so the whole song is cut.
        CutterAudioActivity cutter = open(CutterAudioActivity.class, pick(R.id.btn_cut_audio, 0));
        cutter.findViewById(R.id.btn_process).performClick();
        File out = save(cutter, "data_1", true);
        TextView title = saveScreen.findViewById(R.id.text_title);
        MediaFixtures.idleUntil(() -> app.getString(R.string.text_convert_sucessfully).contentEquals(title.getText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View setAs = saveScreen.findViewById(R.id.btn_set_as);

        // without the write-settings grant (as after install) the button asks for it on the system page
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // MODE_DEFAULT counts as not granted for this op, so set-as asks first and its positive
        // button opens the system page.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        setAs.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(saveScreen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        // The settings page is opened for this app's own package through a "package:" data URI.
        assertEquals("package:" + app.getPackageName(), page.getDataString());

        // granted there, ringtone makes the result the default
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Uri oldAlarm = Uri.parse("content://media/internal/audio/media/1");
        // An older alarm default is stored first so that Restore has a value to put back.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, oldAlarm);
        Uri ringtone = setAs(0, RingtoneManager.TYPE_RINGTONE);
        // The default now points at the output's row, flagged as ringtone (1) and not as alarm
        // (0).
        assertEquals(out.getPath() + " 10", row(ringtone));
        ShadowDialog.getLatestDialog().dismiss();   // no restore

        // then alarm: the rewritten row stays the ringtone, and Restore puts the old alarm back
        Uri alarm = setAs(1, RingtoneManager.TYPE_ALARM);
        assertEquals(out.getPath() + " 11", row(alarm));
        assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(oldAlarm, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(app.getString(R.string.toast_set_as_restore), ShadowToast.getTextOfLatestToast());
    }

    // --- the path every job shares ---

    /** Clicks a menu button and picks the row of the picker, which starts the editor. */
    private Intent pick(int button, int... rows) throws Exception {
        // Clicks the given menu button, waits for the picker's intent, then builds the picker and
        // clicks each requested row. A single row is handed over by its click alone, while more
        // rows need the done button. Returns the intent for the editor the picker starts.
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

    /** Picks a role from the save screen's set-as list; returns that role's default afterwards. */
    private Uri setAs(int role, int type) {
        saveScreen.findViewById(R.id.btn_set_as).performClick();
        ListView roles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The set-as list offers three roles; the tests use position 0 as ringtone and 1 as alarm.
        assertEquals(3, roles.getCount());
        // performItemClick needs a row view, so the adapter builds one for that position.
        roles.performItemClick(roles.getAdapter().getView(role, null, roles), role, role);
        shadowOf(Looper.getMainLooper()).idle();
        return RingtoneManager.getActualDefaultRingtoneUri(app, type);
    }

    /** The MediaStore row a default points at: its path, then its ringtone and alarm flags. */
    private String row(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"_data", "is_ringtone", "is_alarm"},
                null, null, null)) {
            // Returns null when the query finds no row. The two flags are joined with no
            // separator: is_ringtone 1 and is_alarm 0 give "10".
            return c.moveToFirst() ? c.getString(0) + " " + c.getInt(1) + c.getInt(2) : null;
        }
    }

    /** Opens ConcatAudio from the picker's intent and clicks "process" once its list has loaded. */
    private static void process(Intent toConcat) throws Exception {
        // Builds the merge screen, waits until at least two rows are loaded, then clicks process.
        // The premium check or the ad follows from that click.
        ConcatAudioActivity concat = Robolectric.buildActivity(ConcatAudioActivity.class, toConcat).setup().get();
        View process = concat.findViewById(R.id.btn_process);
        RecyclerView rows = concat.findViewById(R.id.recycler_listView);
        MediaFixtures.idleUntil(() -> rows.getAdapter().getItemCount() > 1);
        process.performClick();
    }

    /**
     * Returns only once the end time view knows the media's duration, so later range changes have
     * a length to work within.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        final MediaTimeView end = activity.findViewById(R.id.text_end);
        // the player or the ffmpeg probe gives the duration
        MediaFixtures.idleUntil(() -> end.getDurationMs() > 0);
        return activity;
    }

    /** Holds the time views' edges until they show the times; returns the range they show. */
    private static long[] setRange(Activity activity, long startMs, long endMs) {
        // Presses the start view near its right edge and the end view near its left edge. The stop
        // conditions show the held presses raise the start time and lower the end time. The range
        // is read after release.
        MediaTimeView start = activity.findViewById(R.id.text_start);
        MediaTimeView end = activity.findViewById(R.id.text_end);
        hold(start, start.getWidth() - 1, () -> start.getDurationMs() >= startMs);
        hold(end, 1, () -> end.getDurationMs() <= endMs);
        return new long[]{start.getDurationMs(), end.getDurationMs()};
    }

    private static void hold(View view, float x, java.util.function.BooleanSupplier until) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        // At most 1000 steps of 5 ms looper time, 5 s in all. If the target is not reached, the
        // press is released anyway and the returned range shows where it stopped.
        for (int i = 0; i < 1000 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /**
     * Selects the first entry whose text starts with the prefix, so "240x180" also matches a
     * longer label. An AssertionError is thrown when no entry matches.
     */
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
        // Confirms through the process view of the latest dialog, then reads the SaveActivity
        // intent the editor started. The output path comes from a ConcatEntity's path or from an
        // IOParameters' output path. SaveActivity is kept in saveScreen and its service is run by
        // hand. The method returns once the metadata database holds the output in the audio or
        // video table, as the flag selects.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_process).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toSave = shadowOf(editor).getNextStartedActivity();
        ArrayList<?> items = toSave.getParcelableArrayListExtra(extra);
        String path = items.get(0) instanceof ConcatEntity ? ((ConcatEntity) items.get(0)).getPath()
                : ((IOParameters) items.get(0)).getOutputPath();
        saveScreen = Robolectric.buildActivity(SaveActivity.class, toSave).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SaveService.class, service).create().startCommand(0, 1);
        final File out = new File(path);
        final MetadataDatabase db = MetadataDatabase.getInstance(app);
        MediaFixtures.idleUntil(() -> audio ? db.getAudio(out.getPath()) != null
                : db.getVideo(out.getPath()) != null);
        return out;
    }

    /**
     * Reads the container's duration in seconds from probe.
     */
    private static double seconds(File file) throws Exception {
        return Double.parseDouble(MediaFixtures.probe(file, "format=duration"));
    }
}
