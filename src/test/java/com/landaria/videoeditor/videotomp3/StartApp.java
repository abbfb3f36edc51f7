/*
 * Drives the app from its launcher intent through each activity it starts, under one 60 s
 * deadline. The outer loop builds and sets up the activity named by the current intent. The inner
 * loop idles the main looper and polls the application's started-activity queue until a new intent
 * turns up, the deadline passes, or the screen is MenuActivity. Each screen is drawn to a PNG by
 * screenshot before the outer loop moves on. A class that fails to load ends the walk early, and
 * the last activity built is reported.
 */
package com.landaria.videoeditor.videotomp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.DownloadServer;

/**
 * The README's start command (not part of the test run): starts the stand-in ffmpeg download server
 * (stubs/), then the launcher activity of the manifest under Robolectric, follows the activities it
 * starts until MenuActivity is up, prints which activity is showing and writes a screenshot of each
 * screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Budget in milliseconds for the whole walk; both loops share the single end time computed
     * from it.
     */
    static final long LIMIT_MS = 60_000;

    @Test
    public void start() throws Exception {
        DownloadServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The device's media database: the picker's loaders query it.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // Null when the manifest declares no launcher activity for this package, so nothing is
        // built.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            System.out.println("START: the manifest names no launcher activity");
            return;
        }
        File screens = new File("target/screens");
        screens.mkdirs();
        long end = System.currentTimeMillis() + LIMIT_MS;
        Activity showing = null;
        while (intent != null && System.currentTimeMillis() < end) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("START: " + name + " does not compile yet; the app stops before it");
                break;
            }
            // setup() takes the activity through create, start, resume and visible, so its window
            // has a view tree to draw.
            showing = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("START: showing " + name);
            // Cleared so the inner loop waits for the activity just shown to start another; if the
            // deadline passes first, intent stays null and the outer loop ends.
            intent = null;
            while (intent == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    Thread.sleep(100);
                    // idleFor advances the looper clock by 100 ms so delayed messages come due,
                    // while the sleep gives background threads real time.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                }
                if (showing.getClass().getSimpleName().equals("MenuActivity")) break;
            }
            screenshot(showing, new File(screens, showing.getClass().getSimpleName() + ".png"));
            if (showing.getClass().getSimpleName().equals("MenuActivity")) break;
        }
        System.out.println("START: activity showing: " + (showing == null ? "none" : showing.getClass().getName()));
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Clamped to 1 because createBitmap rejects a zero width or height, which a decor view
        // that was never laid out reports.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
