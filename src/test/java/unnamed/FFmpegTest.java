/*
 * Covers the FFmpeg wrapper end to end with a real binary: installing it through
 * MediaFixtures.install, probing a file into a MediaInfo with an output parser, and running only
 * one command at a time, with kill and stop as two ways to end it. Each test resets the singletons
 * before calling FFmpeg.getInstance. Every command test installs the binary first. Results are
 * awaited with MediaFixtures.idleUntil rather than read right after the call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.model.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.bravobit.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FFmpegTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private FFmpeg ffmpeg;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset first so that no instance or running process is carried over from
        // an earlier test.
        MediaFixtures.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ffmpeg = FFmpeg.getInstance(app);
    }

    @Test
    public void installsTheBinaryFromTheDownloadServer() throws Exception {
        final List<String> calls = MediaFixtures.install(app);
        // A successful install calls the listener exactly three times, in this order.
        assertEquals("[onCommandStart, onSuccess, onFinish]", calls.toString());
        File binary = CacheDirs.getBinaryFile(app);
        assertTrue(binary.canExecute());
        // The installed file is then run directly to show that it is a working ffmpeg.
        assertTrue(MediaFixtures.run(binary.getPath(), "-version").startsWith("ffmpeg version"));
    }

    @Test
    public void probesAFileWithFfmpeg() throws Exception {
        MediaFixtures.install(app);
        File video = MediaFixtures.video(tmp.getRoot(), "in.mp4");
        final MediaInfo[] result = new MediaInfo[1];
        // With an input and no output, ffmpeg prints the stream description and exits; the parser
        // reads that output, and onFinish hands over the MediaInfo it built.
        ffmpeg.executeCommand(new String[]{"-i", video.getPath()}, new FfmpegOutputParser() {
            @Override
            public void onFinish() {
                super.onFinish();
                result[0] = getMediaInfo();
            }
        });
        MediaFixtures.idleUntil(() -> result[0] != null);
        MediaInfo info = result[0];
        assertTrue(info.isPrepared());
        // The duration may differ from 3000 ms by up to 100 ms either way.
        assertEquals(3000, info.getDurationMs(), 100);
        assertEquals("h264", info.getVideoCodec());
        assertEquals(320, info.getWidth());
        assertEquals(240, info.getHeight());
        assertEquals(25, info.getFrameRate());
        assertEquals("aac", info.getAudioCodec());
        assertTrue(info.isHasAudio());
        assertTrue(info.isAacCodec());
        assertEquals(44100, info.getFrequency());
    }

    @Test
    public void runsOneCommandAtATimeAndStopsIt() throws Exception {
        MediaFixtures.install(app);
        final List<String> calls = new ArrayList<>();
        FFmpegListenerAdapter listener = new FFmpegListenerAdapter() {
            @Override
            public void onError(String output) {
                calls.add("onError");
            }

            @Override
            public void onCancel() {
                calls.add("onCancel");
            }

            @Override
            public void onFinish() {
                calls.add("onFinish");
            }
        };
        // -re makes ffmpeg read the 30-second sine source at its real rate, so the command keeps
        // running through the checks; -f null - discards the output.
        String[] slow = {"-re", "-f", "lavfi", "-i", "sine=duration=30", "-f", "null", "-"};
        ffmpeg.executeCommand(slow, listener);
        assertTrue(ffmpeg.isRunning());
        try {
            // While a command runs, a second call throws instead of queuing.
            ffmpeg.executeCommand(slow, listener);
            fail("a second command must wait");
        } catch (FFmpegCommandAlreadyRunningException expected) {
        }

        // skip: the process is killed, the run ends with onError, then the confirmation comes
        final List<Boolean> confirmed = new ArrayList<>();
        // A kill is reported two ways: the listener sees onError and then onFinish, and the
        // callback gets true.
        ffmpeg.killRunningProcess(b -> confirmed.add(b));
        MediaFixtures.idleUntil(() -> confirmed.size() == 1);
        assertEquals("[onError, onFinish]", calls.toString());
        assertEquals(Boolean.TRUE, confirmed.get(0));
        assertFalse(ffmpeg.isRunning());
        // With nothing running, kill answers false at once, without any idling.
        ffmpeg.killRunningProcess(b -> confirmed.add(b));
        assertEquals(Boolean.FALSE, confirmed.get(1));

        // abort: the task is cancelled
        calls.clear();
        ffmpeg.executeCommand(slow, listener);
        // Pending work gets one chance to run before the stop.
        MediaFixtures.idleUntil(() -> true);
        // Stopping cancels the task, so the listener gets onCancel and onFinish but no onError.
        assertTrue(ffmpeg.stopRunningProcess());
        MediaFixtures.idleUntil(() -> calls.size() == 2);
        assertEquals("[onCancel, onFinish]", calls.toString());
    }
}
