/*
 * Robolectric tests drive the My media screen against real files that MediaFixtures writes into
 * the app's audio and video output folders. setUp resets the fixtures' shared state before each
 * test, and open() builds the activity and turns to a tab. It then passes await a condition that
 * holds once that tab's RecyclerView exists and the FFmpeg instance reports no run. The helpers
 * menu(), rename() and openWithAndShare() act through a row's more handle and read back what the
 * screen started from the application shadow. Assertions check files on disk, adapter rows, the
 * tbl_audio and tbl_video tables of MetadataDatabase, ringtone settings and started intents.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.await;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.clickInDialog;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.clickMenuItem;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.find;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.idle;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.nextStarted;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.SnackbarContentLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.FFmpeg;
import unnamed.FileUtils;
import unnamed.MetadataDatabase;

/**
 * My media (J12-J14): the audio tab's player, refresh, item menus and "set as", the video tab's
 * item menus, and back, on files made here with ffmpeg in the app's output folders.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMediaJobsTest {
    private Application app;
    private File audioDir;
    private File videoDir;
    /**
     * Kept so a test can drive the lifecycle after open(), as the audio test does with pause() and
     * resume().
     */
    private ActivityController<MyConvertActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is fetched and the fixtures are installed, so each test
        // begins from the same shared state.
        MediaFixtures.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        MediaFixtures.install(app);
        // These are the folders the two tabs list, so the fixture files a test makes here are the
        // ones that appear as rows.
        audioDir = FileUtils.getDirectory(app, "Video2Mp3/audio");
        videoDir = FileUtils.getDirectory(app, "Video2Mp3/video");
    }

    /** Opens My media with the intent the menu (or a notice) starts, and waits for a tab's list. */
    private MyConvertActivity open(Intent intent, final int tab) throws Exception {
        // setup() takes the activity through create, start and resume before the pager is touched.
        controller = Robolectric.buildActivity(MyConvertActivity.class, intent).setup();
        MyConvertActivity my = controller.get();
        final ViewPager pager = my.findViewById(R.id.view_pager);
        // The pager may not have built the requested page yet, so the page is selected and the
        // looper idled before the condition is polled.
        pager.setCurrentItem(tab);
        idle();
        // Both parts must hold: a RecyclerView inside the tab's page, and an FFmpeg instance with
        // no run in progress.
        await(() -> list(pager, tab) != null && !FFmpeg.getInstance(RuntimeEnvironment.getApplication()).isRunning());
        return my;
    }

    private static RecyclerView list(ViewPager pager, int tab) {
        // Takes the pager's child at the tab's index as that tab's page. It returns null until
        // that many children exist; tab 1, for example, needs two.
        return pager.getChildCount() > tab ? find(pager.getChildAt(tab), RecyclerView.class) : null;
    }

    private static RecyclerView list(MyConvertActivity my, int tab) {
        return list((ViewPager) my.findViewById(R.id.view_pager), tab);
    }

    /** Picks an item of a row's menu. */
    private static void menu(RecyclerView list, int position, int item) {
        // The idle lets the row's popup appear before clickMenuItem looks for the item.
        row(list, position, R.id.img_more_handle).performClick();
        idle();
        clickMenuItem(item);
    }

    /** Open with and share hand the first row's file on with its media type. */
    private void openWithAndShare(RecyclerView list, File file, String type) {
        menu(list, 0, R.id.action_menu_open_with);
        // Each startedIntent() call takes one intent off the queue, so the open-with intent is
        // read before share is clicked.
        Intent view = startedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        assertEquals(Uri.fromFile(file), view.getData());
        menu(list, 0, R.id.action_menu_share);
        // Share starts a chooser; the send intent the test checks is the chooser's EXTRA_INTENT.
        Intent share = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(type, share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private Intent startedIntent() {
        // getNextStartedActivity consumes the intent it returns, so a second call yields the next
        // one or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void audioTabPlaysWithTheSeekBarAndRefreshFindsNewFiles() throws Exception {
        // A 3-second file gives the seek bar room for the 2500 seek below.
        File song = MediaFixtures.audio(audioDir, "song.mp3", 3);
        MyConvertActivity my = open(new Intent(app, MyConvertActivity.class), 0);
        final RecyclerView audios = list(my, 0);

        // play: the row opens its player, the ticker moves the seek bar
        row(audios, 0, R.id.btn_play).performClick();
        idle();
        // The bar reaching 500 shows that the ticker has advanced it while playing.
        await(() -> ((SeekBar) row(audios, 0, R.id.audio_seek_bar)).getProgress() >= 500);
        assertEquals(View.VISIBLE, row(audios, 0, R.id.play_view).getVisibility());
        row(audios, 0, R.id.btn_pause).performClick();
        idle();
        assertEquals(View.VISIBLE, row(audios, 0, R.id.btn_play).getVisibility());
        // a drag of the seek bar seeks; play resumes there
        SeekBar seekBar = (SeekBar) row(audios, 0, R.id.audio_seek_bar);
        // Calls the listener directly with fromUser true, as a user's drag would, without any
        // touch events.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2500, true);
        row(audios, 0, R.id.btn_play).performClick();
        idle();
        // The bar still reads 2500 after play, so playback resumed at the dragged point and not
        // from the start.
        assertEquals(2500, ((SeekBar) row(audios, 0, R.id.audio_seek_bar)).getProgress());
        assertEquals(View.VISIBLE, row(audios, 0, R.id.btn_pause).getVisibility());
        // leaving the screen pauses the row once; its ticker no longer repaints it
        final int[] changes = {0};
        audios.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                changes[0]++;
            }
        });
        controller.pause();
        // Three seconds of looper time would let several ticks run; exactly one change means only
        // the pause itself repainted the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, changes[0]);
        // The activity is resumed before the refresh half of the test, so the screen is active
        // again when the swipe arrives.
        controller.resume();

        // pull to refresh lists a file saved meanwhile
        MediaFixtures.audio(audioDir, "new.mp3", 1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) audios.getParent();
        // The layout gets a 1000 by 2000 size, because an unlaid-out SwipeRefreshLayout has no
        // height for its pull gesture.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 1000, 2000);
        // Each pair is an action and a y value at x 500: down at 10, moves to 100 and 1500, and up
        // at 1500. The drag is far enough to start a refresh.
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 500, event[1], 0));
        }
        assertTrue(swipe.isRefreshing());
        // the spinner's end (an animation Robolectric does not run) calls the layout's listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Two rows means song.mp3 plus new.mp3, made after the list first loaded.
        await(() -> audios.getAdapter().getItemCount() == 2);
        assertFalse(swipe.isRefreshing());
    }

    private static String value(LinearLayout rows, int index) {
        // Each child of the properties dialog is one label-and-value row, and text2 holds the
        // value.
        return ((TextView) rows.getChildAt(index).findViewById(R.id.text2)).getText().toString();
    }

    @Test
    public void audioItemMenusHandOn() throws Exception {
        // WMA: listed, but the device's extractor does not read it
        final File song = MediaFixtures.audio(audioDir, "song.wma", 2);
        RecyclerView audios = list(open(new Intent(app, MyConvertActivity.class), 0), 0);

        // Change format and cut open the same cutter screen with the same path; only the
        // change_format extra tells them apart.
        menu(audios, 0, R.id.action_menu_change_format);
        Intent cutter = nextStarted(CutterAudioActivity.class);
        assertTrue(cutter.getBooleanExtra("change_format", false));
        assertEquals(song.getPath(), cutter.getStringExtra("path"));
        menu(audios, 0, R.id.action_menu_cut);
        cutter = nextStarted(CutterAudioActivity.class);
        assertFalse(cutter.getBooleanExtra("change_format", false));
        assertEquals(song.getPath(), cutter.getStringExtra("path"));

        openWithAndShare(audios, song, "audio/*");

        // prepare (offered while the file is unread): ffmpeg's reading goes to the row and the database
        menu(audios, 0, R.id.action_menu_prepare);
        final MetadataDatabase db = MetadataDatabase.getInstance(app);
        await(() -> db.getAudio(song.getPath()) != null && db.getAudio(song.getPath()).getDuration() > 0);
        // properties show it, with no prepare button left
        menu(audios, 0, R.id.action_menu_properties);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout rows = dialog.findViewById(R.id.child_view);
        // The audio properties dialog has 13 rows. Row 0 is the file name, row 4 must no longer
        // read unknown after prepare, and row 7 is the sample rate.
        assertEquals(13, rows.getChildCount());
        assertEquals("song.wma", value(rows, 0));
        assertFalse(value(rows, 4).equals(app.getString(R.string.text_unknown)));
        assertEquals("44100Hz", value(rows, 7));
        // The negative button is the prepare action in this dialog; it is hidden once the facts
        // are known.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void videoItemMenusHandOn() throws Exception {
        File clip = MediaFixtures.video(videoDir, "clip.mp4");
        RecyclerView videos = list(open(new Intent(app, MyConvertActivity.class), 1), 1);

        // The video row's play button starts an external viewer with the file's URI and a video
        // type, and plays nothing in the app.
        row(videos, 0, R.id.btn_play).performClick();
        idle();
        Intent play = startedIntent();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(clip), play.getData());

        openWithAndShare(videos, clip, "video/*");

        menu(videos, 0, R.id.action_menu_properties);
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.child_view);
        // The video properties dialog has 8 rows, with the name in row 0 and the folder in row 1.
        assertEquals(8, rows.getChildCount());
        assertEquals("clip.mp4", value(rows, 0));
        assertEquals(videoDir.getPath(), value(rows, 1));
        // Dismissed, so the later menu picks do not act under an open dialog.
        ShadowDialog.getLatestDialog().dismiss();

        menu(videos, 0, R.id.action_menu_convert);
        // Convert hands the file to SingleConvertActivity through its path extra.
        assertEquals(clip.getPath(), nextStarted(SingleConvertActivity.class).getStringExtra("path"));
        menu(videos, 0, R.id.action_menu_change_format);
        Intent cutter = nextStarted(CutterVideoActivity.class);
        assertTrue(cutter.getBooleanExtra("change_format", false));
        assertEquals(clip.getPath(), cutter.getStringExtra("path"));
    }

    /** Types a name in the rename dialog and presses OK. */
    private static void rename(RecyclerView list, int position, String name) {
        menu(list, position, R.id.action_menu_rename);
        // The rename dialog is the latest dialog shown; its edit_text gets the name, and
        // btn_process confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        dialog.findViewById(R.id.btn_process).performClick();
        idle();
    }

    @Test
    public void videoItemMenusPrepareDeleteAndRename() throws Exception {
        // AVI: listed, but the device's extractor does not read it
        final File clip = MediaFixtures.video(videoDir, "clip.avi");
        // An mp4 file holding plain text, which ffmpeg cannot read.
        File bad = new File(videoDir, "bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        // Being 10 seconds newer than the clip puts bad.mp4 at row 0, so the first prepare and the
        // delete below act on it.
        bad.setLastModified(clip.lastModified() + 10_000);
        final RecyclerView videos = list(open(new Intent(app, MyConvertActivity.class), 1), 1);
        final MetadataDatabase db = MetadataDatabase.getInstance(app);
        // Opened here so the table counts below read the same database the screen writes to.
        SQLiteDatabase rows = db.getReadableDatabase();

        // prepare (offered while the facts are unknown): a file ffmpeg cannot read gets the toast
        menu(videos, 0, R.id.action_menu_prepare);
        // The wait is for the codec-not-supported toast text, which appears once the failed read
        // finishes.
        await(() -> app.getString(R.string.toast_codec_not_supported).equals(ShadowToast.getTextOfLatestToast()));
        // delete, confirmed: file, row and database row go
        menu(videos, 0, R.id.action_menu_delete);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(bad.exists());
        // After the delete, one row is left and row 0 is now the clip, which the next prepare acts
        // on.
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(0, DatabaseUtils.queryNumEntries(rows, "tbl_video", "file_path = ?", new String[]{bad.getPath()}));
        assertEquals(1, DatabaseUtils.queryNumEntries(rows, "tbl_video"));

        // prepare on a file ffmpeg reads: its reading goes to the row and the database
        menu(videos, 0, R.id.action_menu_prepare);
        // The clip's reading is stored once its database row exists with a positive duration; the
        // width check then confirms the stored frame size.
        await(() -> db.getVideo(clip.getPath()) != null && db.getVideo(clip.getPath()).getDuration() > 0);
        assertEquals(320, db.getVideo(clip.getPath()).getWidth());
        assertTrue(((TextView) row(videos, 0, R.id.text_duration)).getText().toString().startsWith("00:03."));

        // rename never overwrites; otherwise the file, its row and its database row move
        File taken = new File(videoDir, "taken.txt");
        // An existing file named taken.txt makes the first rename target clash.
        assertTrue(taken.createNewFile());
        rename(videos, 0, "taken.txt");
        // The refusal shows the cannot-rename toast with the requested name, and the clip stays in
        // place.
        assertEquals(app.getString(R.string.toast_cannot_rename, "taken.txt"), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
        rename(videos, 0, "moved.avi");
        File moved = new File(videoDir, "moved.avi");
        assertFalse(clip.exists());
        assertTrue(moved.exists());
        assertEquals("moved.avi", ((TextView) row(videos, 0, R.id.text_name)).getText().toString());
        // Still one video row, now stored under the new path with the same width, so the rename
        // moved the row rather than adding one.
        assertEquals(1, DatabaseUtils.queryNumEntries(rows, "tbl_video"));
        assertEquals(320, db.getVideo(moved.getPath()).getWidth());
    }

    @Test
    public void setsAsRingtoneOnlyWithWriteSettingsAndRestoresTheOldOne() throws Exception {
        // Registers MediaStore's provider under the media authority so the MediaStore queries and
        // ringtone URIs below resolve.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        File song = MediaFixtures.audio(audioDir, "song.mp3", 1);
        // the device's ringtone before
        Uri old = Uri.parse("content://media/internal/audio/media/999");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, old);
        // an alarm whose id has the song's id in it is another sound
        Cursor id = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{song.getPath()}, null);
        assertTrue(id.moveToFirst());
        // The alarm id is the song's id with a 0 appended; an id of 7, for example, gives .../70.
        // The later check shows that setting the ringtone leaves this alarm alone.
        Uri alarm = Uri.parse("content://media/internal/audio/media/" + id.getLong(0) + "0");
        id.close();
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, alarm);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies WRITE_SETTINGS, so set-as must ask for the permission rather than
        // write.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        MyConvertActivity my = open(new Intent(app, MyConvertActivity.class), 0);
        RecyclerView audios = list(my, 0);

        // no WRITE_SETTINGS: the dialog leads to the system screen that grants it
        menu(audios, 0, R.id.action_menu_set_as);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        Intent grant = startedIntent();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        // The ringtone must be unchanged while the permission is denied.
        assertEquals(old, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // granted: "ringtone" makes the file's MediaStore row a ringtone and the default
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        menu(audios, 0, R.id.action_menu_set_as);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Option 0 is the ringtone target.
        options.performItemClick(options.getChildAt(0), 0, 0);
        idle();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // Reads back the row the new default ringtone points to; its DATA must be the song's path
        // and its IS_RINGTONE must be 1.
        Cursor row = app.getContentResolver().query(ringtone, new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(song.getPath(), row.getString(0));
        assertEquals(1, row.getInt(1));
        row.close();
        assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        // "Restore" on the snackbar puts the old ringtone back
        final View decor = my.getWindow().getDecorView();
        // The snackbar is searched for from the window's decor view; its action view is the
        // Restore button.
        await(() -> find(decor, SnackbarContentLayout.class) != null);
        find(decor, SnackbarContentLayout.class).getActionView().performClick();
        idle();
        assertEquals(old, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void multiSelectSharesAndDeletesTheCheckedFilesOfTheCurrentTab() throws Exception {
        // Three audio and three video files, so each tab has three rows to check and delete.
        for (int i = 0; i < 3; i++) {
            MediaFixtures.audio(audioDir, "song" + i + ".mp3", 1);
            MediaFixtures.video(videoDir, "clip" + i + ".mp4");
        }
        MyConvertActivity my = open(new Intent(app, MyConvertActivity.class), 0);
        SQLiteDatabase db = MetadataDatabase.getInstance(app).getReadableDatabase();
        for (int tab = 0; tab < 2; tab++) {
            ((ViewPager) my.findViewById(R.id.view_pager)).setCurrentItem(tab);
            idle();
            RecyclerView list = list(my, tab);
            // The names are read before the delete, because the rows shift once files go.
            String[] names = new String[3];
            for (int i = 0; i < 3; i++) {
                names[i] = ((TextView) row(list, i, R.id.text_name)).getText().toString();
            }
            File dir = tab == 0 ? audioDir : videoDir;
            String table = tab == 0 ? "tbl_audio" : "tbl_video";
            assertEquals(3, DatabaseUtils.queryNumEntries(db, table));
            // a long press checks its row and starts multi-select; a tap on a checkbox checks another
            row(list, 0, R.id.img_cover);
            // A long press on row 0 starts multi-select with that row checked.
            list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            idle();
            row(list, 2, R.id.mp_checkbox).performClick();
            idle();
            // The title shows the checked count: rows 0 and 2, so 2.
            assertEquals("2", ((TextView) my.findViewById(R.id.text_title)).getText().toString());
            // share sends the checked files with the tab's media type
            my.findViewById(R.id.img_share).performClick();
            Intent share = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
            assertEquals(tab == 0 ? "audio/*" : "video/*", share.getType());
            // Two streams: exactly the two checked files.
            assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
            my.findViewById(R.id.img_delete).performClick();
            clickInDialog(DialogInterface.BUTTON_POSITIVE);
            // the checked files, their rows and their database rows are gone; the other stays
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(names[1], ((TextView) row(list, 0, R.id.text_name)).getText().toString());
            assertFalse(new File(dir, names[0]).exists());
            assertFalse(new File(dir, names[2]).exists());
            assertTrue(new File(dir, names[1]).exists());
            assertEquals(1, DatabaseUtils.queryNumEntries(db, table, "file_path = ?",
                    new String[]{new File(dir, names[1]).getPath()}));
            assertEquals(1, DatabaseUtils.queryNumEntries(db, table));
            // Closing multi-select before the next pass lets the other tab start unchecked.
            my.findViewById(R.id.img_close).performClick();
            idle();
        }
    }

    @Test
    public void multiSelectButtonTakesATapWhereTheHeaderDrawsIt() throws Exception {
        MediaFixtures.audio(audioDir, "song.mp3", 1);
        MyConvertActivity my = open(new Intent(app, MyConvertActivity.class), 0);
        View button = my.findViewById(R.id.img_multi_check);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The centre of the button in window coordinates, where the tap is aimed.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        View decor = my.getWindow().getDecorView();
        // Down and up go through the decor view, so the window's own hit-testing decides which
        // view gets the tap, not a direct performClick.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The multi-check button hides and delete shows, which means the tap entered multi-select.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.img_delete).getVisibility());
    }

    @Test
    public void backClosesMultiSelectThenTheScreenOrTheTask() throws Exception {
        MediaFixtures.audio(audioDir, "song.mp3", 1);
        MyConvertActivity my = open(new Intent(app, MyConvertActivity.class), 0);
        RecyclerView audios = list(my, 0);
        row(audios, 0, R.id.img_cover);
        audios.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        assertEquals(View.GONE, my.findViewById(R.id.img_multi_check).getVisibility());
        // back with an item checked asks to uncheck it; back again leaves multi-select
        my.onBackPressed();
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", ((TextView) my.findViewById(R.id.text_title)).getText().toString());
        // The second back leaves multi-select, bringing the multi-check button back without
        // finishing the screen.
        my.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, my.findViewById(R.id.img_multi_check).getVisibility());
        assertFalse(my.isFinishing());
        // The third back, with multi-select closed, finishes the screen.
        my.onBackPressed();
        assertTrue(my.isFinishing());

        // opened by the "saved" notice (SaveService) as the task root: the exit interstitial, then
        // the menu in a new task
        Intent notice = new Intent(app, MyConvertActivity.class).putExtra("from_id", true);
        final MyConvertActivity root = open(notice, 0);
        // As task root, back does not finish at once; finishing happens later, after which
        // MenuActivity is started with FLAG_ACTIVITY_NEW_TASK.
        root.onBackPressed();
        assertFalse(root.isFinishing());
        await(root::isFinishing);
        Intent menu = nextStarted(MenuActivity.class);
        assertNotNull(menu);
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // not the task root: back to the picker chain's end
        MyConvertActivity inner = open(notice, 0);
        // Marks this instance as not the task root, so back takes the other branch.
        shadowOf(inner).setIsTaskRoot(false);
        inner.onBackPressed();
        assertTrue(inner.isFinishing());
        // It finishes with result code 2 and starts no MenuActivity.
        assertEquals(2, shadowOf(inner).getResultCode());
        assertNull(nextStarted(MenuActivity.class));
    }
}
