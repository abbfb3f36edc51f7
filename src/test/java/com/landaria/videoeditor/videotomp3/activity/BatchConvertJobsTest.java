/*
 * Drives MultiConvertActivity under Robolectric with real media files made by ffmpeg, and checks
 * what it hands to SaveActivity and back to the picker. Each test builds the screen through open,
 * which waits for the expected row count, then acts through clicks, dialogs and touch events.
 * process presses the process button, confirms, waits for the loading dialog to close and reads
 * the item list of the SaveActivity that was started. setUp clears the ffmpeg and metadata
 * singletons and grants storage permissions. tearDown resets premium and the rewarded mediator,
 * because both outlive a single test.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static com.android.libary.mediapicker.PickerTestSupport.VIDEO;
import static com.android.libary.mediapicker.PickerTestSupport.make;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.await;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.clickInDialog;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.clickMenuItem;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.idle;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.libary.mediapicker.PickerTestSupport;
import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdMediatorFactory;
import unnamed.NetworkChecker;

/**
 * Batch convert (MultiConvertActivity): the more-than-3-files gate, the output format mode, the
 * row menu and error rows, "open from", and the list handed back to the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchConvertJobsTest {
    /**
     * Set in setUp so tearDown resets premium on the same application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so FFmpeg and MetadataDatabase are recreated with
        // this test's context.
        MediaFixtures.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Premium and the rewarded video mediator are process-wide. */
    @After
    public void tearDown() throws Exception {
        NetworkChecker.setPremium(app, false);
        // Clearing the static field makes the next test create a fresh mediator; setAccessible
        // lets the test write it whatever its access.
        Field mediator = AdMediatorFactory.class.getDeclaredField("instance");
        mediator.setAccessible(true);
        mediator.set(null, null);
    }

    /**
     * Setup alone does not ensure the rows are in, so the wait polls the adapter until its count
     * equals rows.
     */
    private static MultiConvertActivity open(Intent intent, int rows) throws Exception {
        MultiConvertActivity multi = Robolectric.buildActivity(MultiConvertActivity.class, intent).setup().get();
        RecyclerView list = multi.findViewById(R.id.recycler_listView);
        await(() -> list.getAdapter().getItemCount() == rows);
        return multi;
    }

    /** Process, confirm; the items of the SaveActivity started, or null when none was. */
    private static ArrayList<AudioParameters> process(MultiConvertActivity multi) throws Exception {
        multi.findViewById(R.id.btn_process).performClick();
        idle();
        // Confirms the dialog the process button opens; the loading dialog fragment is then
        // awaited until it is removed.
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> multi.getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null);
        // Only a start of SaveActivity counts; any other queued start before it is skipped by
        // started.
        ShadowActivity.IntentForResult next = started(multi, SaveActivity.class.getName());
        if (next == null) {
            return null;
        }
        // The SaveActivity start must use request code 1005, and its items come as the parcelable
        // list extra data_1.
        assertEquals(1005, next.requestCode);
        return next.intent.getParcelableArrayListExtra("data_1");
    }

    /** The next activity started for a result of the given class (the queue is app-wide). */
    private static ShadowActivity.IntentForResult started(Activity activity, String type) {
        ShadowActivity.IntentForResult next;
        // Drains the queue until an entry matches: an explicit intent by its component class name,
        // an implicit one such as ACTION_PICK by its action. Skipped entries are consumed, and
        // null means the queue ran out.
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && !type.equals(next.intent.getComponent() != null
                ? next.intent.getComponent().getClassName() : next.intent.getAction()));
        return next;
    }

    /**
     * Collects getFormat of each item; the asserts show it holds the output file name with its
     * extension, e.g. v3.aac.
     */
    private static List<String> names(List<AudioParameters> items) {
        List<String> names = new ArrayList<>();
        for (AudioParameters item : items) {
            names.add(item.getFormat());
        }
        return names;
    }

    @Test
    public void moreThanThreeFilesWaitForTheRewardUnlessPremium() throws Exception {
        // Four files push the batch past three, which turns the reward gate on; times 1000 to 1003
        // s make v3 the newest.
        for (int i = 0; i < 4; i++) {
            make("Movies/v" + i + ".mp4", VIDEO, 1000 + i);
        }
        PickerTestSupport.registerMediaStore();
        // no rewarded video can load (none is preloaded either) until the last case
        String[] units = {AdConfig.ADM_UNIT_ID, AdConfig.FAN_PLACEMENT_ID, AdConfig.DFP_UNIT_ID,
                AdConfig.APPNEXT_PLACEMENT_ID};
        // With every ad unit set to the same unusable id no rewarded video loads, so the gate
        // stays shut until ADM is restored.
        AdConfig.ADM_UNIT_ID = AdConfig.FAN_PLACEMENT_ID = AdConfig.DFP_UNIT_ID = AdConfig.APPNEXT_PLACEMENT_ID = "unused";
        try {
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            menu.findViewById(R.id.btn_video2audio).performClick();
            // The menu button starts the picker asynchronously, so the test waits for the started
            // intent and builds the picker from it.
            PickerTestSupport.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
            CustomMediaPickerActivity picker = Robolectric.buildActivity(CustomMediaPickerActivity.class,
                    shadowOf(menu).getNextStartedActivity()).setup().get();
            RecyclerView files = picker.findViewById(R.id.mp_recycler_view);
            PickerTestSupport.waitFor(() -> files.getAdapter().getItemCount() == 4);
            for (int i = 0; i < 4; i++) {
                PickerTestSupport.row(files, i).performClick();
            }
            picker.findViewById(R.id.mp_done).performClick();
            PickerTestSupport.waitFor(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
            // started drains the picker's queue down to the MultiConvertActivity intent, which
            // open then builds and waits on for four rows.
            MultiConvertActivity multi = open(started(picker, MultiConvertActivity.class.getName()).intent, 4);

            // without the reward the save screen stays shut
            assertNull(process(multi));
            // premium users go straight on
            NetworkChecker.setPremium(app, true);
            // Premium bypasses the gate; the same activity is processed again with the same four
            // rows.
            assertEquals(4, process(multi).size());
            // else the stand-in's video is watched to its reward
            NetworkChecker.setPremium(app, false);
            AdConfig.ADM_UNIT_ID = units[0];
            // Restoring only the ADM unit lets a video load and reward; the names follow the
            // picker's newest-first order, so v3 leads.
            assertEquals(Arrays.asList("v3.aac", "v2.aac", "v1.aac", "v0.aac"), names(process(multi)));
        } finally {
            // AdConfig's fields are static, so they are restored in finally to keep them from
            // leaking into later tests.
            AdConfig.ADM_UNIT_ID = units[0];
            AdConfig.FAN_PLACEMENT_ID = units[1];
            AdConfig.DFP_UNIT_ID = units[2];
            AdConfig.APPNEXT_PLACEMENT_ID = units[3];
        }
    }

    @Test
    public void formatModeAppliesToAllOrKeepsEachCodecAndSoundlessFilesAreErrorRows() throws Exception {
        File dir = new File(app.getCacheDir(), "media");
        dir.mkdirs();
        File aac = MediaFixtures.video(dir, "aac.mp4");
        File mp3 = new File(dir, "mp3.mkv");
        // mp3.mkv carries an mp3 track, aac.mp4 an aac one and mute.mp4 only video, giving the
        // three cases auto mode must tell apart.
        MediaFixtures.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=64x48",
                "-f", "lavfi", "-i", "sine=duration=2", "-c:a", "libmp3lame", "-shortest", "-y", mp3.getPath());
        File mute = new File(dir, "mute.mp4");
        MediaFixtures.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=64x48",
                "-y", mute.getPath());
        // a file of the same name from another folder gets its own output name
        File twin = new File(dir, "other");
        twin.mkdirs();
        // Same file name as aac.mp4 in a subfolder; the names asserted after process show its
        // output becomes aac (2).
        twin = MediaFixtures.video(twin, "aac.mp4");
        MultiConvertActivity multi = open(new Intent(app, MultiConvertActivity.class)
                .putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(
                        aac.getPath(), mp3.getPath(), mute.getPath(), twin.getPath())))
                .putExtra("clear_cache", true), 4);
        RecyclerView list = multi.findViewById(R.id.recycler_listView);

        // the file without sound is an error row: red name, error text, no formats
        assertEquals(Color.RED, ((TextView) row(list, 2, R.id.text_name)).getCurrentTextColor());
        assertEquals(View.VISIBLE, row(list, 2, R.id.text_error).getVisibility());
        assertEquals(View.GONE, row(list, 2, R.id.child_convert).getVisibility());
        assertEquals(View.GONE, row(list, 0, R.id.text_error).getVisibility());
        // In auto mode an aac source is shown as aac (fast), its own codec.
        assertEquals("aac (fast)", ((TextView) row(list, 0, R.id.text_output_format)).getText().toString());

        // one format for all, then auto again: each keeps its own codec, else mp3
        chooseFormat(multi, 6);
        assertEquals("ogg", ((TextView) multi.findViewById(R.id.text_format_mode)).getText().toString());
        assertEquals("ogg", ((TextView) row(list, 1, R.id.text_output_format)).getText().toString());
        ArrayList<AudioParameters> items = process(multi);
        // Three items for four rows: the soundless file is not handed to SaveActivity.
        assertEquals(Arrays.asList("aac.ogg", "mp3.ogg", "aac (2).ogg"), names(items));
        assertEquals("ogg", items.get(1).getCodec());
        // Option 0 is auto: the aac sources keep aac and the mp3 source keeps mp3.
        chooseFormat(multi, 0);
        assertEquals("auto", ((TextView) multi.findViewById(R.id.text_format_mode)).getText().toString());
        items = process(multi);
        assertEquals(Arrays.asList("aac.aac", "mp3.mp3", "aac (2).aac"), names(items));
        assertEquals("aac (fast)", items.get(0).getCodec());
    }

    /** Opens the format dialog, ticks the option (0 auto, then the formats) and confirms. */
    private static void chooseFormat(MultiConvertActivity multi, int option) {
        multi.findViewById(R.id.btn_format_mode).performClick();
        idle();
        // The dialog's list is measured and laid out by hand so its option rows exist for
        // getChildAt; 4000 px is tall enough for every option.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 480, 4000);
        // The radio button inside the option row is clicked, not the row itself.
        options.getChildAt(option).findViewById(R.id.radio1).performClick();
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void rowDeleteOpenFromAndTheListBackToThePicker() throws Exception {
        File a = make("Movies/a.mp4", VIDEO, 1000);
        File b = make("Movies/b.mp4", VIDEO, 2000);
        // clip is made but left out of the starting list; it is added later through the file
        // browser.
        File clip = make("Download/clip.mp4", VIDEO, 3000);
        MultiConvertActivity multi = open(new Intent(app, MultiConvertActivity.class)
                .putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath()))), 2);
        RecyclerView list = multi.findViewById(R.id.recycler_listView);

        // delete a row: confirmed, the row goes, the file stays
        row(list, 0, R.id.img_more_handle).performClick();
        idle();
        clickMenuItem(R.id.action_delete);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(a.exists());
        assertEquals("1 files", ((TextView) multi.findViewById(R.id.text_title)).getText().toString());

        // open from the file browser (video, request 1009; PickerJobsTest walks the browser): the
        // file it hands back is added
        multi.findViewById(R.id.mp_more_pick).performClick();
        idle();
        // Here the argument is a view id inside the chooser dialog rather than a button constant.
        clickInDialog(R.id.mp_open_file);
        ShadowActivity.IntentForResult toBrowser = started(multi, CustomOptionPickerActivity.class.getName());
        assertEquals(2, toBrowser.intent.getIntExtra("MEDIA_TYPES", 0));
        assertEquals(1009, toBrowser.requestCode);
        // receiveResult feeds back the result as if the browser had returned it, with a file URI
        // for clip.
        shadowOf(multi).receiveResult(toBrowser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // open from storage (ACTION_PICK video/*, request 1008): a file already listed is toasted
        multi.findViewById(R.id.mp_more_pick).performClick();
        idle();
        clickInDialog(R.id.mp_open_storage);
        ShadowActivity.IntentForResult toStorage = started(multi, Intent.ACTION_PICK);
        assertEquals("video/*", toStorage.intent.getType());
        assertEquals(1008, toStorage.requestCode);
        // b is still listed after the delete, so this is the duplicate case: the count stays at 2
        // and a toast names the file.
        shadowOf(multi).receiveResult(toStorage.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(b)));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("b.mp4 is already in the list", ShadowToast.getTextOfLatestToast());

        // "add files" hands the current list, in its order, back to the picker
        multi.findViewById(R.id.btn_add_files).performClick();
        // The list goes back through the activity result and finish, not through a new start of
        // the picker.
        assertTrue(multi.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(multi).getResultCode());
        assertEquals(Arrays.asList(b.getPath(), clip.getPath()),
                shadowOf(multi).getResultIntent().getStringArrayListExtra("output"));
    }

    /**
     * The h1200dp qualifier makes the screen tall enough for all three rows to be laid out, so
     * each has a view holder.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void aRowDraggedByItsHandleMovesAndTheOrderIsHandedOn() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            paths.add(make("Movies/" + name + ".mp4", VIDEO, 1000).getPath());
        }
        MultiConvertActivity multi = open(new Intent(app, MultiConvertActivity.class)
                .putStringArrayListExtra("output", paths), 3);
        RecyclerView list = multi.findViewById(R.id.recycler_listView);
        idle();

        // touch down on the first row's handle, move below the last row, let go
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View handle = first.findViewById(R.id.img_drag_handle);
        // Touch points are relative to the list: the row's offset plus the handle's offset inside
        // the row, at the handle's centre.
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Half a row below the last row's bottom, so the drop lands past c.
        float end = list.findViewHolderForAdapterPosition(2).itemView.getBottom() + first.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves in 8 px steps, each with 20 ms of looper time, so the drag handling sees a gradual
        // drag; the last step can overshoot end by up to 8 px.
        for (float to = y; to < end + 8; to += 8) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, to, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, end, 0));
        // Gives the drop time to settle before the order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // the save screen and the picker both get the new order
        assertEquals(Arrays.asList("b.aac", "c.aac", "a.aac"), names(process(multi)));
        multi.findViewById(R.id.btn_add_files).performClick();
        assertEquals(Arrays.asList(paths.get(1), paths.get(2), paths.get(0)),
                shadowOf(multi).getResultIntent().getStringArrayListExtra("output"));
    }
}
