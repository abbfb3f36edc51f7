/*
 * Drives the conversion screens end to end under Robolectric, on media files written by the shared
 * fixtures. Each job starts an activity with the list of paths under "output", waits for
 * background probing, sets the choices on screen and clicks process. It then reads the intent that
 * would start SaveActivity and runs that activity and SaveService by hand. Robolectric only
 * records started activities and services and delivers no results between activities, so the small
 * static helpers pump the main looper, drain the recorded intents and pass results on. The last
 * test covers the screen that renames, deletes and shares saved files.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FFmpeg;
import unnamed.FileUtils;

/**
 * The convert jobs from the picker's hand-over to their result, on media made here with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertJobsTest {
    /**
     * Set fresh in setUp before each test and used as the context for every intent and file the
     * test makes.
     */
    private Application app;
    /**
     * The cache folder "media" where fixture videos are written; mkdirs returns false without
     * error when the folder already exists.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        MediaFixtures.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // as the splash screen does at app start
        MediaFixtures.install(app);
        dir = new File(app.getCacheDir(), "media");
        dir.mkdirs();
    }

    /**
     * Runs every main-looper task that is already due, without moving the clock, so work posted by
     * a click (dialogs, listeners, result handling) is done before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (player, loaders, ffmpeg) run, with the clock moving, until done. */
    static void await(Callable<Boolean> done) throws Exception {
        // At most 600 rounds: each moves the looper clock 100 ms and sleeps 20 ms so real threads
        // can progress, which gives up to 60 s of looper time and about 12 s of wall time. The
        // loop stops at the first round where done returns true.
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checks done once more after the loop, so a timeout fails here instead of letting the
        // test go on with unfinished work.
        assertTrue(done.call());
    }

    /**
     * Consumes the recorded started activities in order until one targets the given class. Intents
     * before it are dropped, intents with no component are skipped, and it returns null once the
     * queue is empty.
     */
    static Intent nextStarted(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Clicks the view of the latest dialog, or its button when id is a DialogInterface button. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // DialogInterface button constants are negative (BUTTON_POSITIVE is -1) and resource ids
        // are positive, so the sign selects the branch. A negative id needs the latest dialog to
        // be an AlertDialog, or the cast throws.
        if (id < 0) {
            ((AlertDialog) dialog).getButton(id).performClick();
        } else {
            dialog.findViewById(id).performClick();
        }
        idle();
    }

    /** Runs SaveActivity and the SaveService it starts, and waits for the output file. */
    static void save(Intent saveIntent, File... outputs) throws Exception {
        // setup() takes the activity through create, start and resume. The service it starts is
        // only recorded, so it is fetched and run by hand below; a null means SaveActivity started
        // nothing.
        Robolectric.buildActivity(SaveActivity.class, saveIntent).setup();
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(service);
        Robolectric.buildService(SaveService.class, service).create().startCommand(0, 1);
        for (final File out : outputs) {
            // Waits for each output in turn, each with the full await budget. Any non-empty file
            // counts as done.
            await(() -> out.length() > 0);
        }
    }

    static View row(RecyclerView list, int position, int id) {
        // Fixed measure and layout bounds (1000 by 2000) make the RecyclerView bind its rows.
        // Without a layout, findViewHolderForAdapterPosition returns null and the next line throws
        // a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void convertsOneTrimmedVideoToMp3() throws Exception {
        File clip = MediaFixtures.video(dir, "clip.mp4");
        // The source paths go in as a string list under "output", the same shape the picker hands
        // over.
        Intent intent = new Intent(app, SingleConvertActivity.class)
                .putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(clip.getPath())));
        final SingleConvertActivity convert = Robolectric.buildActivity(SingleConvertActivity.class, intent).setup().get();
        // the media facts: read from the file (ffmpeg probe under Robolectric), no "no sound" dialog
        await(() -> convert.audioParameters.isHasAudio() && convert.audioParameters.getDuration() > 0);
        // an AAC source starts on the fast copy; mp3 is the first entry
        ((Spinner) convert.findViewById(R.id.spinner_output)).setSelection(0);
        // Runs the spinner's selection listener, which sets the codec checked below.
        idle();
        assertEquals("mp3", convert.audioParameters.getCodec());

        // trim: drag the start thumb to 1 s
        convert.onPositionDragging(convert.seekBar, 1000, 1);
        assertEquals(1000, convert.audioParameters.getTrimStart());

        // Process opens a confirmation dialog, and the dialog's own view with the same id starts
        // the job.
        convert.findViewById(R.id.btn_process).performClick();
        idle();
        clickInDialog(R.id.btn_process);
        Intent saveIntent = nextStarted(SaveActivity.class);
        // The queued jobs travel to SaveActivity as AudioParameters under "data_1". Here there is
        // one per source file.
        ArrayList<AudioParameters> items = saveIntent.getParcelableArrayListExtra("data_1");
        assertEquals(1, items.size());
        // The output path is read back through getEncoder; the name is generated as Audio_…mp3
        // inside a folder named "audio".
        File out = new File(items.get(0).getEncoder());
        assertTrue(out.getName().startsWith("Audio_") && out.getName().endsWith(".mp3"));
        assertEquals("audio", out.getParentFile().getName());

        save(saveIntent, out);
        assertTrue(out.length() > 0);
    }

    @Test
    public void convertsABatchAfterEditingEachItem() throws Exception {
        File a = MediaFixtures.video(dir, "first.mp4");
        File b = MediaFixtures.video(dir, "second.mp4");
        Intent intent = new Intent(app, MultiConvertActivity.class)
                .putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())))
                .putExtra("clear_cache", true);
        // "clear_cache" is passed as true, as the picker's hand-over does for a batch.
        final MultiConvertActivity multi = Robolectric.buildActivity(MultiConvertActivity.class, intent).setup().get();
        final RecyclerView list = multi.findViewById(R.id.recycler_listView);
        // Rows are loaded in the background, so the test waits until both paths are listed before
        // touching them.
        await(() -> list.getAdapter().getItemCount() == 2);

        // each row is edited through SingleConvert (request 1006), which hands it back as mp3
        for (int i = 0; i < 2; i++) {
            row(list, i, R.id.img_more_handle).performClick();
            idle();
            clickMenuItem(R.id.action_edit);
            // A dialog may come before the editor starts. It is confirmed only when one exists and
            // is still showing.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                clickInDialog(DialogInterface.BUTTON_POSITIVE);
            }
            Intent edit = nextStarted(SingleConvertActivity.class);
            // Defaults to true, so both a missing extra and a true value fail: an edit must open
            // the single screen in hand-back mode.
            assertFalse(edit.getBooleanExtra("single_convert", true));
            final SingleConvertActivity single = Robolectric.buildActivity(SingleConvertActivity.class, edit).setup().get();
            await(() -> single.audioParameters.isHasAudio() && single.audioParameters.getDuration() > 0);
            ((Spinner) single.findViewById(R.id.spinner_output)).setSelection(0);
            idle();
            single.findViewById(R.id.btn_process).performClick();
            idle();
            // In this mode process finishes with RESULT_OK and a result intent. That intent is
            // delivered by hand as the result of the edit request, because Robolectric does not
            // pass it on itself.
            assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
            shadowOf(multi).receiveResult(edit, Activity.RESULT_OK, shadowOf(single).getResultIntent());
            idle();
        }

        multi.findViewById(R.id.btn_process).performClick();
        idle();
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        Intent saveIntent = nextStarted(SaveActivity.class);
        ArrayList<AudioParameters> items = saveIntent.getParcelableArrayListExtra("data_1");
        assertEquals(2, items.size());
        // Each item's format holds its output name, which is the source name with the new
        // extension: first.mp4 becomes first.mp3.
        assertEquals("first.mp3", items.get(0).getFormat());
        assertEquals("second.mp3", items.get(1).getFormat());
        save(saveIntent, new File(items.get(0).getEncoder()), new File(items.get(1).getEncoder()));
    }

    @Test
    public void myMediaRenamesDeletesAndSharesVideos() throws Exception {
        File audioDir = FileUtils.getDirectory(app, "Video2Mp3/audio");
        File videoDir = FileUtils.getDirectory(app, "Video2Mp3/video");
        // Files are placed in the app's own audio and video folders before the screen starts, so
        // its loaders find them on their first scan.
        MediaFixtures.audio(audioDir, "song.mp3", 2);
        MediaFixtures.video(videoDir, "one.mp4");
        MediaFixtures.video(videoDir, "two.mp4");
        ActivityController<MyConvertActivity> controller = Robolectric.buildActivity(MyConvertActivity.class).setup();
        final MyConvertActivity my = controller.get();
        ViewPager pager = my.findViewById(R.id.view_pager);
        // Each page's list is inside a fragment view that appears later, so the test searches the
        // page view until a RecyclerView turns up.
        await(() -> find(pager.getChildAt(0), RecyclerView.class) != null);
        final RecyclerView audios = find(pager.getChildAt(0), RecyclerView.class);
        assertEquals(1, audios.getAdapter().getItemCount());

        // rename: no overwrite, new name on disk
        row(audios, 0, R.id.img_more_handle).performClick();
        clickMenuItem(R.id.action_menu_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("tune.mp3");
        clickInDialog(R.id.btn_process);
        // A rename must move the file on disk, not copy it: the new name exists and the old one is
        // gone.
        File tune = new File(audioDir, "tune.mp3");
        assertTrue(tune.exists());
        assertFalse(new File(audioDir, "song.mp3").exists());

        // delete: file, row
        row(audios, 0, R.id.img_more_handle).performClick();
        clickMenuItem(R.id.action_menu_delete);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(tune.exists());
        assertEquals(0, audios.getAdapter().getItemCount());

        // video tab: long press starts multi-select, the toolbar shares both as video/*
        pager.setCurrentItem(1);
        idle();
        // The second page's view exists only after the pager switches to it, so the test waits for
        // both the child and its list.
        await(() -> pager.getChildCount() > 1 && find(pager.getChildAt(1), RecyclerView.class) != null);
        RecyclerView videos = find(pager.getChildAt(1), RecyclerView.class);
        assertEquals(2, videos.getAdapter().getItemCount());
        // Called only for its measure and layout, so the view holders used on the next lines are
        // bound; the returned view is ignored.
        row(videos, 0, R.id.img_cover);
        videos.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        videos.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // After a long press on the first row and a click on the second, the title shows the count
        // of selected items.
        assertEquals("2", ((TextView) my.findViewById(R.id.text_title)).getText().toString());
        my.findViewById(R.id.img_share).performClick();
        idle();
        // The started activity is a chooser, and the real send intent is wrapped in its
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Ends the activity's lifecycle and waits until ffmpeg is idle, so no background job is
        // still running into the next test's reset.
        controller.pause().stop().destroy();
        await(() -> !FFmpeg.getInstance(app).isRunning());
    }

    /** Picks an item of the popup menu that is showing. */
    static void clickMenuItem(int id) {
        // Searches the content of the latest popup window for its ListView. Each adapter item is a
        // MenuItem, matched by id and clicked by position. If no item matches, an AssertionError
        // names the id.
        ListView listView = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (((MenuItem) listView.getAdapter().getItem(i)).getItemId() == id) {
                listView.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match. It returns null when nothing matches or when view is null, since isInstance and
     * instanceof are both false for null.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
