package com.landaria.videoeditor.videotomp3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.DownloadServer;
import unnamed.ExecuteCallback;
import unnamed.FFmpeg;
import unnamed.MetadataDatabase;
import unnamed.UrlBuilder;

/**
 * Test media made with this machine's ffmpeg, waiting on the main looper, and the reset of the
 * app's process-wide singletons between Robolectric tests (each test gets a new files folder).
 */
public final class MediaFixtures {

    /** A 3 s 320x240 h264 + aac mp4. */
    public static File video(File dir, String name) throws Exception {
        File out = new File(dir, name);
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:v", "libx264", "-c:a", "aac",
                "-shortest", "-y", out.getPath());
        return out;
    }

    /** A sine mp3 of the given seconds. */
    public static File audio(File dir, String name, int seconds) throws Exception {
        File out = new File(dir, name);
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-y", out.getPath());
        return out;
    }

    /** ffprobe's value of one entry, e.g. "format=duration" or "stream=width". */
    public static String probe(File file, String entry) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1",
                file.getPath()).trim();
    }

    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(Arrays.toString(cmd) + "\n" + out);
        return out;
    }

    /** Idles the main looper until the condition holds or 60 s pass. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs ffmpeg the way the app's screens do, from the download server; returns the
     * ExecuteCallback calls.
     */
    public static List<String> install(Context context) throws Exception {
        DownloadServer.start();
        final List<String> calls = new ArrayList<>();
        FFmpeg.getInstance(context).execute(new String[]{UrlBuilder.downloadUrl()}, new ExecuteCallback() {
            @Override
            public void onCommandStart() {
                calls.add("onCommandStart");
            }

            @Override
            public void onSuccess() {
                calls.add("onSuccess");
            }

            @Override
            public void onFailure() {
                calls.add("onFailure");
            }

            @Override
            public void onFinish() {
                calls.add("onFinish");
            }
        });
        idleUntil(() -> calls.contains("onFinish"));
        return calls;
    }

    /** FFmpeg and MetadataDatabase keep the first test's context (and its files folder). */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{FFmpeg.class, MetadataDatabase.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private MediaFixtures() {
    }
}
