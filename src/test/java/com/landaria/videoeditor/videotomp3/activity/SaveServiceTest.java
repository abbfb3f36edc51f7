/*
 * Runs single jobs through SaveService's queue and checks the files ffmpeg writes. setUp resets
 * shared singletons, installs the fixtures and makes a short input video. run sends a ServiceEvent
 * through startConversion, builds the service from the intent that call started, and waits for the
 * output's database row. Each conversion test then reads the result with ffprobe through
 * MediaFixtures.probe and compares it with the parameters it set.
 * eachStartCallsStartForegroundAgain works on the service alone and checks its foreground state
 * across two commands.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.ConcatEntity;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.model.ServiceEvent;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MetadataDatabase;

/**
 * The conversion queue: each job goes to SaveService the way SaveActivity sends it
 * (startConversion), and ffmpeg makes the output from a file made for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File video;

    @Before
    public void setUp() throws Exception {
        MediaFixtures.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        MediaFixtures.install(app);
        video = MediaFixtures.video(tmp.getRoot(), "in.mp4");
    }

    /**
     * startConversion only starts the service, and Robolectric does not run it, so the test builds
     * SaveService from the next started intent itself. The audio flag picks which table the wait
     * polls.
     */
    private void run(ServiceEvent event, final File output, final boolean audio) throws Exception {
        SaveService.startConversion(app, event);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SaveService.class, intent).create().startCommand(0, 1);
        final MetadataDatabase db = MetadataDatabase.getInstance(app);
        // the queue's last step for each output is its database row
        MediaFixtures.idleUntil(() -> audio ? db.getAudio(output.getPath()) != null
                : db.getVideo(output.getPath()) != null);
    }

    @Test
    public void convertsVideoToMp3WithBitrateTagsAndCover() throws Exception {
        // The apostrophe in the file name checks that an output path containing a quote still
        // converts and gets its row.
        File out = new File(tmp.getRoot(), "song's.mp3");
        AudioParameters p = InProgressActivityTest.task(video, out);
        p.setDuration(3000);
        p.setBitrate("96k");
        p.setTitle("My title");
        p.setArtist("My artist");
        File cover = new File(tmp.getRoot(), "cover.jpg");
        MediaFixtures.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x64", "-frames:v", "1", cover.getPath());
        // The probe below expects this image as an mjpeg stream after the mp3 stream.
        p.setEndTime(cover.getPath()); // the cover path, as SingleConvertActivity sets it
        ServiceEvent event = new ServiceEvent(true);
        event.getAudioList().add(p);
        run(event, out, true);

        // probe prints one value per stream, one per line, so the codec list reads "mp3", newline,
        // "mjpeg".
        assertEquals("mp3\nmjpeg", MediaFixtures.probe(out, "stream=codec_name"));
        // 96k means 96000 bit/s. Only the first line, the audio stream's, is compared, since the
        // cover stream has its own line.
        assertEquals("96000", MediaFixtures.probe(out, "stream=bit_rate").split("\n")[0]);
        assertEquals("My title", MediaFixtures.probe(out, "format_tags=title"));
        assertEquals("My artist", MediaFixtures.probe(out, "format_tags=artist"));
        // the row written after the probe counts as valid (has an audio track, probed)
        AudioParameters row = MetadataDatabase.getInstance(app).getAudio(out.getPath());
        // The stored duration comes from probing the output, so it must land within 150 ms of
        // 3000.
        assertEquals(3000, row.getDuration(), 150);
        assertTrue(row.hasMediaInfo());
        assertTrue(MetadataDatabase.getInstance(app).getInvalidAudios(null).isEmpty());
        // the "saved" notice stays after the progress notification
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void eachStartCallsStartForegroundAgain() throws Exception {
        SaveService service = Robolectric.buildService(SaveService.class).create().get();
        // the notification's stop action, as after a finished task, leaves the foreground
        service.onStartCommand(new Intent(app, SaveService.class).putExtra("action_id", 4), 0, 1);
        assertTrue(shadowOf(service).isForegroundStopped());
        // the queue list's update request comes through startForegroundService
        SaveService.requestQueueUpdate(app);
        // Passing the started intent back to the same instance shows that a later onStartCommand
        // puts the service back in the foreground.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cutsVideo() throws Exception {
        File out = new File(tmp.getRoot(), "cut.mp4");
        VideoParameters p = new VideoParameters();
        p.setFilePath(video.getPath());
        p.setDuration(3000);
        p.setWidth(320);
        p.setFormat(out.getName());
        p.setOutputPath(out.getPath());
        p.setOperationType(2);
        p.setFastStart(false); // re-encode, so the cut is exact
        // Trimming from 1000 to 2000 ms should give about one second; the probe allows 0.15 s
        // either way.
        p.setTrimStart(1000);
        p.setTrimEnd(2000);
        ServiceEvent event = new ServiceEvent(true);
        event.getVideoList().add(p);
        run(event, out, false);

        assertEquals(1.0, Double.parseDouble(MediaFixtures.probe(out, "format=duration")), 0.15);
        // The stored video row reports the width set on the parameters, 320.
        assertEquals(320, MetadataDatabase.getInstance(app).getVideo(out.getPath()).getWidth());
    }

    @Test
    public void mergesAudio() throws Exception {
        File out = new File(tmp.getRoot(), "merged.mp3");
        ArrayList<IOParameters> items = new ArrayList<>();
        for (String name : new String[]{"a.mp3", "b.mp3"}) {
            // Two 2-second clips, so the merged file should last about 4 seconds, within 0.2 s.
            File f = MediaFixtures.audio(tmp.getRoot(), name, 2);
            IOParameters item = new IOParameters();
            item.setFilePath(f.getPath());
            item.setFileSize(f.length());
            item.setDuration(2000);
            items.add(item);
        }
        ConcatEntity entity = new ConcatEntity(out, items);
        // The merge is asked to re-encode, so joining does not depend on the inputs being
        // stream-compatible.
        entity.setSkipReencode(false);
        ServiceEvent event = new ServiceEvent(true);
        event.getConcatList().add(entity);
        run(event, out, true);

        assertEquals(4.0, Double.parseDouble(MediaFixtures.probe(out, "format=duration")), 0.2);
    }
}
