/*
 * Checks that the in-progress screen lists the tasks SaveService still has queued and that
 * cancelling one removes it from the service's queue. The first of two tasks reads a named pipe
 * that nothing writes to, so it stays running while the second waits. Every service intent the
 * activity starts is delivered by hand to the same running service. At the end the pipe is closed
 * so ffmpeg can finish before the test returns.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.ServiceEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InProgressActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds an audio task from an input file and an output file. The output's name also serves as
     * the format.
     */
    static AudioParameters task(File in, File out) {
        AudioParameters p = new AudioParameters();
        p.setFilePath(in.getPath());
        p.setFormat(out.getName());
        p.setOutputPath(out.getPath());
        return p;
    }

    @Test
    public void listsQueuedTasksAndCancelsOne() throws Exception {
        MediaFixtures.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        MediaFixtures.install(app);
        // the first task reads a pipe nobody writes yet, so it keeps running; the second waits
        File pipe = new File(tmp.getRoot(), "pipe.mp4");
        // A named pipe: a reader blocks until some writer opens it and reads end-of-file once that
        // writer closes.
        MediaFixtures.run("mkfifo", pipe.getPath());
        File video = MediaFixtures.video(tmp.getRoot(), "in.mp4");
        ServiceEvent event = new ServiceEvent(true);
        event.getAudioList().add(task(pipe, new File(tmp.getRoot(), "first.mp3")));
        event.getAudioList().add(task(video, new File(tmp.getRoot(), "second.mp3")));
        SaveService.startConversion(app, event);
        ServiceController<SaveService> service = Robolectric.buildService(SaveService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Only the second task is left in the queue, since the first has been taken out to run.
        assertEquals(1, SaveService.audioTasks.size());

        InProgressActivity activity = Robolectric.buildActivity(InProgressActivity.class).setup().get();
        MediaFixtures.idleUntil(() -> true);
        Intent update;
        // Delivers every service intent recorded so far, in order, to the same service instance.
        // Each of them gets start id 2.
        while ((update = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(update).startCommand(0, 2);
        }
        RecyclerView list = activity.findViewById(R.id.recycler_listView);
        list.measure(0, 0);
        // Measures and lays out the list so its rows exist as children.
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("second.mp3",
                ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());

        // cancelling the queued item takes it out of the service's queue
        list.getChildAt(0).findViewById(R.id.img_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MediaFixtures.idleUntil(() -> true);
        // Cancelling records a further service intent, which is delivered with start id 3.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(SaveService.audioTasks.isEmpty());
        assertTrue(activity.isFinishing());

        // The open succeeds because the running task holds the pipe's read end. Closing at once
        // gives that reader end-of-file.
        new FileOutputStream(pipe).close(); // lets the first task end
        // Waits for ffmpeg to stop so the job does not outlive the test.
        MediaFixtures.idleUntil(() -> !unnamed.FFmpeg.getInstance(app).isRunning());
    }
}
