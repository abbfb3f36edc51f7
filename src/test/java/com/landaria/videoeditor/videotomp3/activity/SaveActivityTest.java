/*
 * Drives SaveActivity end to end with media files made by MediaFixtures in a temporary folder. The
 * activity receives its tasks under the "data_1" extra (audio) or the "data_2" extra (video) and
 * starts SaveService. Each test then builds that service from the started intent, so ffmpeg really
 * writes the outputs. Tests reset the shared singletons and install fixtures first, then wait
 * until the screen reflects the service's progress. Later service commands are replayed by reading
 * the next started service intent and passing it to the same ServiceController; its action_id
 * extra is 2 after a cancel that leaves work queued and 3 after a cancel that ends everything.
 * endless supplies an input that never finishes, so cancel and back can be tried while a task
 * still runs.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FFmpeg;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void followsTheConversionAndShowsTheResult() throws Exception {
        // Reset before install, so process-wide instances such as the one FFmpeg.getInstance
        // returns do not carry state over from an earlier test.
        MediaFixtures.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        MediaFixtures.install(app);
        File video = MediaFixtures.video(tmp.getRoot(), "in.mp4");
        File out = new File(tmp.getRoot(), "song.mp3");
        AudioParameters p = InProgressActivityTest.task(video, out);
        p.setDuration(3000);
        ArrayList<AudioParameters> list = new ArrayList<>();
        list.add(p);

        // an editor opens the save screen, which hands the work to SaveService
        Intent intent = new Intent(app, SaveActivity.class).putParcelableArrayListExtra("data_1", list);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        // The activity only starts the service, and Robolectric does not run started services. The
        // test must therefore build SaveService from this intent and call startCommand itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SaveService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SaveService.class, service).create().startCommand(0, 1);

        final TextView title = activity.findViewById(R.id.text_title);
        // Waits for the success title before checking the output, since the file's size, name and
        // location are only final once the conversion has finished.
        MediaFixtures.idleUntil(() -> app.getString(R.string.text_convert_sucessfully).equals(title.getText().toString()));
        assertTrue(out.length() > 0);
        assertEquals("song.mp3", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
        assertEquals(app.getString(R.string.text_location, out.getPath()),
                ((TextView) activity.findViewById(R.id.text_location)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_cancel_conversion).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog was dismissed just above; this idle lets that click take effect
        // before the player controls are used.
        MediaFixtures.idleUntil(() -> true);

        // play and pause the result
        long ms = Math.round(1000 * Double.parseDouble(MediaFixtures.probe(out, "format=duration")));
        MediaFixtures.idleUntil(() -> ((SeekBar) activity.findViewById(R.id.audio_seek_bar)).getMax() == ms);
        // Play and pause swap visibility: after each click, the other image is the visible one.
        activity.findViewById(R.id.img_play).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_pause).getVisibility());
        activity.findViewById(R.id.img_pause).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_play).getVisibility());

        // My media, then home
        activity.findViewById(R.id.text_location).performClick();
        // Once the conversion is done, the location text opens MyConvertActivity instead of the
        // queue list.
        assertEquals(MyConvertActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.img_home).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A pipe that streams mp3 without end, so a task reading it runs until it is stopped. */
    static File endless(File dir) throws Exception {
        File pipe = new File(dir, "pipe.mp4");
        // mkfifo makes a named pipe. Opening it for writing blocks until a reader opens the other
        // end, so the writer thread waits until ffmpeg starts reading.
        MediaFixtures.run("mkfifo", pipe.getPath());
        // A 3-second mp3 is read into memory once and written over and over, so the reader sees an
        // input with no end.
        final byte[] mp3 = java.nio.file.Files.readAllBytes(MediaFixtures.audio(dir, "s.mp3", 3).toPath());
        Thread writer = new Thread(() -> {
            // The loop ends only when a write fails, which happens once the reader closes its end.
            // The caught IOException is the expected way out of the thread.
            try (java.io.FileOutputStream o = new java.io.FileOutputStream(pipe)) {
                while (true) o.write(mp3);
            } catch (java.io.IOException stopped) {
            }
        });
        // Daemon, so a writer still blocked on open or write does not keep the JVM alive after the
        // tests finish.
        writer.setDaemon(true);
        writer.start();
        return pipe;
    }

    @Test
    public void cancelSkipsTheRunningTaskAndTheQueueGoesOn() throws Exception {
        MediaFixtures.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        MediaFixtures.install(app);
        // the first task reads an endless mp3 stream from a pipe, so it runs until it is stopped
        File pipe = endless(tmp.getRoot());
        File video = MediaFixtures.video(tmp.getRoot(), "in.mp4");
        ArrayList<AudioParameters> list = new ArrayList<>();
        // The pipe task is queued first, so it is the running one when cancel is pressed while the
        // video task waits. Outputs are named after their inputs: pipe.mp4.mp3 and in.mp4.mp3.
        for (File in : new File[]{pipe, video}) {
            list.add(InProgressActivityTest.task(in, new File(tmp.getRoot(), in.getName() + ".mp3")));
        }
        Intent intent = new Intent(app, SaveActivity.class).putParcelableArrayListExtra("data_1", list);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        ServiceController<SaveService> service = Robolectric.buildService(SaveService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Checked straight after startCommand with no idling, while the first task is held on the
        // endless pipe and the second still waits.
        assertEquals(app.getString(R.string.text_n_task_processing, "1"),
                ((TextView) activity.findViewById(R.id.text_location)).getText().toString());
        // while one waits, the count links to the queue list
        activity.findViewById(R.id.text_location).performClick();
        assertEquals(InProgressActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Cancel asks first, and OK stops only the running pipe task: its output is dropped and
        // the queued video task still converts.
        activity.findViewById(R.id.btn_cancel_conversion).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final TextView title = activity.findViewById(R.id.text_title);
        MediaFixtures.idleUntil(() -> app.getString(R.string.text_convert_sucessfully).equals(title.getText().toString()));
        assertTrue(new File(tmp.getRoot(), "in.mp4.mp3").length() > 0);
        // The cancelled task's output must not exist at all, not merely be empty.
        assertFalse(new File(tmp.getRoot(), "pipe.mp4.mp3").exists());
        // the confirmation asks the service to resume; the queue already went on by itself
        Intent resume = shadowOf(app).getNextStartedService();
        // The resume request arrives after the queue has already drained. Replaying it must leave
        // audioTasks empty rather than start anything again.
        assertEquals(2, resume.getIntExtra("action_id", -1));
        // Start id 2 follows the first command's id 1, as successive starts of one service would.
        service.withIntent(resume).startCommand(0, 2);
        assertTrue(SaveService.audioTasks.isEmpty());
    }

    @Test
    public void backOrCancelWithNothingQueuedAbortsAndCloses() throws Exception {
        MediaFixtures.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        MediaFixtures.install(app);
        // a video task writes straight to its output, here from an endless stream
        File out = new File(tmp.getRoot(), "cut.mp4");
        VideoParameters p = new VideoParameters();
        p.setFilePath(endless(tmp.getRoot()).getPath());
        p.setFormat(out.getName());
        p.setOutputPath(out.getPath());
        p.setOperationType(2);
        ArrayList<VideoParameters> list = new ArrayList<>();
        list.add(p);
        // Video tasks travel under "data_2", where the audio tests use "data_1".
        Intent intent = new Intent(app, SaveActivity.class).putParcelableArrayListExtra("data_2", list);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        ServiceController<SaveService> service = Robolectric.buildService(SaveService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        final TextView name = activity.findViewById(R.id.text_name);
        // Waits until ffmpeg has written some bytes and the screen names the task, so the back and
        // cancel below act on a running task.
        MediaFixtures.idleUntil(() -> out.length() > 0 && "cut.mp4".equals(name.getText().toString()));

        // back while the only task runs asks first; Exit keeps it running
        activity.findViewById(R.id.img_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's click run before checking that the screen stays open and ffmpeg keeps
        // going.
        ConvertJobsTest.idle();
        assertFalse(activity.isFinishing());
        assertTrue(FFmpeg.getInstance(app).isRunning());
        // cancel, OK: ffmpeg stops, the service leaves the foreground, the partial file goes
        activity.findViewById(R.id.btn_cancel_conversion).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ConvertJobsTest.idle();
        // With nothing else queued, confirming cancel closes the screen, and the partial cut.mp4
        // is removed.
        assertTrue(activity.isFinishing());
        assertFalse(FFmpeg.getInstance(app).isRunning());
        assertFalse(out.exists());
        Intent stop = shadowOf(app).getNextStartedService();
        // Only when this stop request is replayed on the service does the service leave the
        // foreground; the activity merely sends it.
        assertEquals(3, stop.getIntExtra("action_id", -1));
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void runInBackgroundThenHomeAndBackFromTheNotice() throws Exception {
        MediaFixtures.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        MediaFixtures.install(app);
        File out = new File(tmp.getRoot(), "song.mp3");
        ArrayList<AudioParameters> list = new ArrayList<>();
        list.add(InProgressActivityTest.task(MediaFixtures.video(tmp.getRoot(), "in.mp4"), out));
        Intent intent = new Intent(app, SaveActivity.class).putParcelableArrayListExtra("data_1", list);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        ServiceController<SaveService> service = Robolectric.buildService(SaveService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The progress notification's content intent is captured now, while the service is in the
        // foreground, and launched later as if the user tapped it.
        Intent notice = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();

        // the screen goes back to the caller while the service converts on
        activity.findViewById(R.id.btn_run_in_background).performClick();
        assertTrue(activity.isFinishing());
        // Running in background finishes with result code 2, the same code home gives below when
        // the screen is not the task root.
        assertEquals(2, shadowOf(activity).getResultCode());
        // The conversion goes on without the screen: the test waits for a non-empty file and for
        // FFmpeg to report it is no longer running.
        MediaFixtures.idleUntil(() -> out.length() > 0 && !FFmpeg.getInstance(app).isRunning());
        assertEquals("mp3", MediaFixtures.probe(out, "stream=codec_name"));

        // the progress notice opens the screen as the task root: exit interstitial, then the menu
        assertTrue(notice.getBooleanExtra("from_id", false));
        // An activity built from the notice intent is the task root unless the test says
        // otherwise, so here home takes the exit-interstitial route.
        SaveActivity root = Robolectric.buildActivity(SaveActivity.class, notice).setup().get();
        root.findViewById(R.id.img_home).performClick();
        // Home does not finish at once: the screen closes only after the interstitial step, which
        // the next line waits for.
        assertFalse(root.isFinishing());
        MediaFixtures.idleUntil(root::isFinishing);
        Intent menu = ConvertJobsTest.nextStarted(MenuActivity.class);
        // The menu must open in a new task, because the screen that started it was the task root
        // and is finishing.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // not the task root: home goes back to the caller; back just closes
        for (int id : new int[]{R.id.img_home, R.id.img_back}) {
            SaveActivity inner = Robolectric.buildActivity(SaveActivity.class, notice).setup().get();
            shadowOf(inner).setIsTaskRoot(false);
            inner.findViewById(id).performClick();
            assertTrue(inner.isFinishing());
            // Home returns result code 2, like the background button. Back returns 0, the default
            // when no result has been set.
            assertEquals(id == R.id.img_home ? 2 : 0, shadowOf(inner).getResultCode());
        }
        // Neither inner case may start the menu; only the task-root path does.
        assertNull(ConvertJobsTest.nextStarted(MenuActivity.class));
    }
}
