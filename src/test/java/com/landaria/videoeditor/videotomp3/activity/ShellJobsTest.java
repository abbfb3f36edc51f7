/*
 * Exercises the app's screens under Robolectric from the user's side. It covers splash to menu,
 * the menu's feature buttons and launcher shortcuts, the storage permission dialog, the update and
 * exit dialogs from cached config, settings, the promo list, the premium dialog, the share bar,
 * push notifications and the save-name dialog. Tests observe the app through Robolectric's records
 * of started activities, dialogs, toasts and notifications, and idle the main looper between a
 * click and its check. Remote config is supplied by writing JSON with JsonCache under the key of
 * the action URL the screens read. The static ad mediator instance and MenuActivity's config
 * outlive one activity, so they are cleared after every test.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.libary.mediapicker.activity.builder.MediaPickerBuilder;
import com.google.firebase.messaging.RemoteMessage;
import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.AppFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.DownloadServer;
import unnamed.JsonCache;
import unnamed.MetadataDatabase;
import unnamed.NetworkChecker;
import unnamed.StringUtils;
import unnamed.UrlBuilder;

/**
 * The shell's jobs from the app's own screens: start to menu, the menu's features, storage
 * permission, settings, promo apps, premium, share and push.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * The two storage permissions the menu asks for together; results are passed back in this same
     * order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The rewarded mediator and the menu's config are process-wide: each test starts afresh. */
    @After
    public void resetProcessState() throws Exception {
        // Nulls two static fields by reflection: the mediator's "instance" and MenuActivity's
        // "config". If either stays set, the next test starts with this test's ads or config.
        for (Class<?> type : new Class<?>[]{unnamed.AdMediatorFactory.class, MenuActivity.class}) {
            java.lang.reflect.Field field = type.getDeclaredField(type == MenuActivity.class ? "config" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void idle() {
        // Runs the looper five times, so tasks posted while an earlier pass ran also execute
        // before the test checks anything.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles (timers included) until the app starts an activity. */
    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        MediaFixtures.idleUntil(() -> {
            // Each try advances the clock by 100 ms, so delayed posts also fire; the loop ends on
            // the first started activity.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next[0] = shadowOf(app).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private <T extends Activity> T start(Class<T> type, String action) {
        // Starts the screen through an intent carrying the given action, or none if null, then
        // idles so its first posted work has run.
        T activity = Robolectric.buildActivity(type, new Intent(app, type).setAction(action)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void startInstallsFfmpegRefreshesTheLibraryAndOpensTheMenuWithTheLaunchAction() throws Exception {
        MediaFixtures.resetSingletons();
        DownloadServer.start();
        File song = MediaFixtures.audio(tmp.getRoot(), "song.mp3", 2);
        MetadataDatabase db = MetadataDatabase.getInstance(app);
        AudioParameters stale = new AudioParameters();
        // The two rows differ in the sixth argument (0 against 5000) and in whether their file
        // exists. The start deletes the row whose file is missing and re-probes the one that
        // remains.
        stale.configure(song.getPath(), song.getName(), "mp3", "", "", 0, 0, false, false);
        AudioParameters gone = new AudioParameters();
        gone.configure(new File(tmp.getRoot(), "gone.mp3").getPath(), "gone.mp3", "mp3", "", "", 5000, 0, true, false);
        db.saveAll(java.util.Arrays.asList(stale, gone));

        // The action is the one a launcher shortcut sends; the splash passes it on in the intent
        // that opens the menu.
        SplashActivity splash = start(SplashActivity.class, "com.landaria.videoeditor.videotomp3.CUT_AUDIO");
        Intent menu = nextStarted();

        assertEquals(MenuActivity.class.getName(), className(menu));
        assertEquals("com.landaria.videoeditor.videotomp3.CUT_AUDIO", menu.getAction());
        assertTrue(splash.isFinishing());
        assertNull(db.getAudio(gone.getFilePath()));                     // missing file: row deleted
        long duration = db.getAudio(song.getPath()).getDuration();       // re-probed with ffmpeg
        // A 2-second fixture must probe to between 1900 and 2100 ms; the value itself is the
        // failure message.
        assertTrue(String.valueOf(duration), duration >= 1900 && duration <= 2100);

        // a device ffmpeg does not support still goes on to the menu
        ReflectionHelpers.setStaticField(android.os.Build.class, "CPU_ABI", "mips");
        start(SplashActivity.class, null);
        assertEquals(MenuActivity.class.getName(), className(nextStarted()));
    }

    @Test
    public void storagePermissionDialogRequestsThenFallsBackToTheSettingsPage() throws Exception {
        MenuActivity menu = start(MenuActivity.class, null);
        // Without the storage permission, My media first shows the app's own dialog rather than
        // going straight to the system prompt.
        menu.findViewById(R.id.btn_my_media).performClick();
        AlertDialog ask = dialog();
        assertEquals(app.getString(R.string.dialog_message_grant_permission),
                ((TextView) ask.findViewById(R.id.text_title)).getText().toString());
        assertEquals(app.getString(R.string.dialog_button_allow),
                ((TextView) ask.findViewById(R.id.btn_ok)).getText().toString());
        ask.findViewById(R.id.btn_ok).performClick();
        // OK asks the system with request code 6003, the same code passed to
        // onRequestPermissionsResult below.
        assertEquals(6003, shadowOf(menu).getLastRequestedPermission().requestCode);
        // Clears the record of started activities, so the null check after the denial sees only
        // what the denial started.
        shadowOf(app).clearNextStartedActivities();

        // denied: nothing starts, and the next ask offers the app's settings page
        menu.onRequestPermissionsResult(6003, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        menu.findViewById(R.id.btn_my_media).performClick();
        AlertDialog settings = dialog();
        // The hint appears only on an ask that follows a denial. OK then opens the system's
        // details page for this package instead of asking again.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.text_hint).getVisibility());
        settings.findViewById(R.id.btn_ok).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());

        // granted: the feature starts
        shadowOf(app).grantPermissions(STORAGE);
        menu.onRequestPermissionsResult(6003, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Both the shadow grant and a granted result are given, so whichever one the menu
        // consults, My media must open.
        assertEquals(MyConvertActivity.class.getName(), className(nextStarted()));
    }

    @Test
    public void menuButtonsAndLaunchActionsOpenThePickerForEachFeatureOrMyMedia() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        MediaFixtures.resetSingletons();
        DownloadServer.start();
        // Each row holds a button id name, the suffix of its shortcut action, and the picker
        // target class; null means the feature opens MyConvertActivity directly.
        String[][] features = {
                {"btn_video2audio", "VIDEO2AUDIO", SingleConvertActivity.class.getName()},
                {"btn_cut_video", "CUT_VIDEO", CutterVideoActivity.class.getName()},
                {"btn_merge_audio", "MERGE_AUDIO", ConcatAudioActivity.class.getName()},
                {"btn_compress_video", "COMPRESS_VIDEO", CompressVideoActivity.class.getName()},
                {"btn_cut_audio", "CUT_AUDIO", CutterAudioActivity.class.getName()},
                {"btn_my_media", "MY_MEDIA", null}};
        List<Intent> shortcuts = shortcuts();
        // Shortcuts are read in file order and must pair with the table row by row, since the loop
        // takes them with remove(0).
        assertEquals(features.length, shortcuts.size());
        MenuActivity menu = start(MenuActivity.class, null);
        for (String[] feature : features) {
            // Looks up the button's resource id from its name at run time.
            int id = app.getResources().getIdentifier(feature[0], "id", app.getPackageName());
            menu.findViewById(id).performClick();
            assertFeature(feature[2], nextStarted());
            // the launcher shortcut: the splash hands its action to the menu
            Intent shortcut = shortcuts.remove(0);
            assertEquals("com.landaria.videoeditor.videotomp3." + feature[1], shortcut.getAction());
            // Replays the whole launcher path: the splash, then a menu built from the intent the
            // splash started, then the feature that menu opens.
            Robolectric.buildActivity(SplashActivity.class, shortcut).setup();
            Robolectric.buildActivity(MenuActivity.class, nextStarted()).setup();
            assertFeature(feature[2], nextStarted());
        }
        menu.findViewById(R.id.img_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), className(shadowOf(app).getNextStartedActivity()));
        menu.findViewById(R.id.btn_more_apps).performClick();
        assertEquals(PromoAppActivity.class.getName(), className(shadowOf(app).getNextStartedActivity()));
    }

    /** The intents of the launcher shortcuts the splash's meta-data names, built as a launcher does. */
    private List<Intent> shortcuts() throws Exception {
        // Launchers read shortcuts from the XML resource named by the splash's
        // "android.app.shortcuts" meta-data, and the test does the same.
        ActivityInfo splash = app.getPackageManager().getActivityInfo(
                new ComponentName(app, SplashActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(splash.metaData.getInt("android.app.shortcuts"));
        String ns = "http://schemas.android.com/apk/res/android";
        List<Intent> intents = new ArrayList<>();
        // Walks the parser to END_DOCUMENT. Each intent element adds one Intent with its action
        // and explicit target, in file order.
        for (int event; (event = xml.next()) != XmlResourceParser.END_DOCUMENT; ) {
            if (event == XmlResourceParser.START_TAG && xml.getName().equals("intent")) {
                intents.add(new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                        xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass")));
            }
        }
        return intents;
    }

    /**
     * Picker features must open CustomMediaPickerActivity with the target screen in
     * EXTRA_SINGLE_TARGET. My media, with a null target, goes straight to MyConvertActivity.
     */
    private static void assertFeature(String target, Intent started) {
        if (target == null) {
            assertEquals(MyConvertActivity.class.getName(), className(started));
        } else {
            assertEquals(CustomMediaPickerActivity.class.getName(), className(started));
            assertEquals(target, started.getStringExtra(MediaPickerBuilder.EXTRA_SINGLE_TARGET));
        }
    }

    @Test
    public void cachedConfigShowsTheUpdateDialogAndBackShowsTheExitPromoOrTheRateDialog() throws Exception {
        // A cached reply with version_code 10, which the test expects to bring up the update
        // dialog. Its promo_exit names a package that is not installed, so back shows that promo.
        String config = "{status:1, data:{app:{version_code:10, pkg:'com.landaria.videoeditor.videotomp3',"
                + " title:'New version', message:'Please update', url:'market://details?id=update'},"
                + " promo_exit:{icon:'', title:'Exit app', sponsored:'Maker', body:'Try it', cover:'',"
                + " url:'market://details?id=exit.app', pkg:'exit.app'}}}";
        String url = UrlBuilder.actionUrl(1001);
        // Written under the key derived from action 1001's URL, so the menu reads this config from
        // the cache.
        JsonCache.writeCache(app, config, StringUtils.toKey(url));
        MenuActivity menu = start(MenuActivity.class, null);
        // The update dialog appears only after the config is read, so the test waits for any
        // dialog instead of idling a fixed count.
        MediaFixtures.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog update = dialog();
        assertEquals("Please update", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=update", shadowOf(app).getNextStartedActivity().getDataString());

        menu.onBackPressed();                                  // exit.app is not installed
        AlertDialog promo = dialog();
        assertEquals("Exit app", ((TextView) promo.findViewById(R.id.promo_title)).getText().toString());
        // Install opens the promo's store link; exit then finishes the menu.
        promo.findViewById(R.id.promo_button_install).performClick();
        assertEquals("market://details?id=exit.app", shadowOf(app).getNextStartedActivity().getDataString());
        promo.findViewById(R.id.promo_button_exit).performClick();
        assertTrue(menu.isFinishing());

        // An empty data object carries no exit promo, so back on the next menu falls through to
        // the rate dialog.
        JsonCache.writeCache(app, "{status:1, data:{}}", StringUtils.toKey(url));
        // MenuActivity keeps its config in a static field. Unless it is cleared, the next menu
        // reuses the first config and shows the promo again.
        setStaticConfigNull();
        MenuActivity next = start(MenuActivity.class, null);
        next.onBackPressed();
        AlertDialog rate = dialog();
        assertNotNull(rate.findViewById(R.id.rating_bar));
        rate.findViewById(R.id.btn_exit).performClick();
        assertTrue(next.isFinishing());
    }

    private static void setStaticConfigNull() throws Exception {
        java.lang.reflect.Field field = MenuActivity.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void settingsRateShareFeedbackPrivacyMoreAppsAboutAndBack() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, null);

        settings.findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser; the ACTION_SEND intent with the text is its EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));

        settings.findViewById(R.id.btn_feedback).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        // Feedback targets a fixed mail app package directly. Its subject starts with the app name
        // followed by an opening parenthesis.
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.app_name) + "("));

        settings.findViewById(R.id.btn_privacy_policy).performClick();
        assertEquals(AdConfig.PRIVACY_POLICY_URL, shadowOf(app).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.btn_more_apps).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
                .endsWith(app.getString(R.string.text__publisher_name)));

        // rate: below 4 stars asks for feedback, 4 and more opens the store page
        settings.findViewById(R.id.btn_rate).performClick();
        AlertDialog rate = dialog();
        RatingBar stars = rate.findViewById(R.id.rating_bar);
        // Calls the listener directly with fromUser true, as a touch would. Two stars is below
        // four, so OK sends mail rather than opening the store.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2f, true);
        rate.findViewById(R.id.btn_ok).performClick();
        assertEquals("com.google.android.gm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // With five stars, OK instead opens a link ending in the app's package name.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5f, true);
        rate.findViewById(R.id.btn_ok).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith(app.getPackageName()));
        // Exit only dismisses the rate dialog; the settings screen stays open.
        rate.findViewById(R.id.btn_exit).performClick();
        assertFalse(rate.isShowing());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.btn_about).performClick();
        AlertDialog about = dialog();
        assertEquals("1.1.9", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.btnFeedback).performClick();
        assertEquals("com.google.android.gm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        settings.findViewById(R.id.img_back).performClick();
        idle();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void promoScreenListsTheCachedAppsAndOpensTheirLinks() throws Exception {
        // Two cached apps in a fixed order; the adapter must list both, with the second one's
        // title and install label checked.
        String list = "{status:1, data:[{icon:'', title:'First app', sponsored:'', body:'', cover:'',"
                + " url:'market://details?id=first.app', pkg:'first.app'}, {icon:'', title:'Second app',"
                + " sponsored:'', body:'', cover:'', url:'market://details?id=second.app', pkg:'second.app'}]}";
        // Action 1002's URL gives the cache key the promo screen reads.
        JsonCache.writeCache(app, list, StringUtils.toKey(UrlBuilder.actionUrl(1002)));
        PromoAppActivity promo = start(PromoAppActivity.class, null);
        // The RecyclerView exists only after the cached list is read, so the test searches for it
        // until it appears.
        MediaFixtures.idleUntil(() -> findRecycler(promo.findViewById(R.id.promo_view)) != null);
        RecyclerView rows = findRecycler(promo.findViewById(R.id.promo_view));
        // Robolectric does not lay views out by itself. Measuring and laying out at 480 by 800
        // makes the adapter bind rows as children, so getChildAt finds them.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(2, rows.getAdapter().getItemCount());
        View second = rows.getChildAt(1);
        assertEquals("Second app", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.dialog_button_install),
                ((TextView) second.findViewById(R.id.btn_install)).getText().toString());
        second.findViewById(R.id.btn_install).performClick();
        assertEquals("market://details?id=second.app", shadowOf(app).getNextStartedActivity().getDataString());
        // Clicking the whole first row opens its link, the same as its install button would.
        rows.getChildAt(0).performClick();
        assertEquals("market://details?id=first.app", shadowOf(app).getNextStartedActivity().getDataString());

        promo.onBackPressed();
        idle();
        assertTrue(promo.isFinishing());
    }

    /**
     * Depth-first search of the view tree; returns the first RecyclerView found, or null if there
     * is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void premiumButtonOffersAdOrBillingAndAnUnverifiedPurchaseIsABillingError() throws Exception {
        // Billing is made resolvable and onCreate rerun before the menu starts, which is what
        // makes the premium button visible.
        PremiumRulesTest.offerPlayBilling(app);
        ((MyApplication) app).onCreate();
        MenuActivity menu = start(MenuActivity.class, null);
        View button = menu.findViewById(R.id.img_get_premium);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Waits until the latest dialog is the premium one, the one holding btn_get_premium.
        MediaFixtures.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_premium) != null);
        AlertDialog premium = dialog();
        assertEquals(View.VISIBLE, premium.findViewById(R.id.btn_watch_ad).getVisibility());
        premium.findViewById(R.id.btn_watch_ad).performClick();   // no connection for the bonus
        assertEquals(app.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());

        button.performClick();
        // The second wait needs a new dialog, because the first premium dialog is still recorded
        // as the latest.
        MediaFixtures.idleUntil(() -> ShadowDialog.getLatestDialog() != premium
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_premium) != null);
        dialog().findViewById(R.id.btn_get_premium).performClick();
        // Response code 0 and a purchase of sku_premium. The test still expects this answer to end
        // in the billing-error dialog with premium off, so a matching product id alone does not
        // grant it.
        Intent answer = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"sku_premium\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        menu.onActivityResult(32459, Activity.RESULT_OK, answer);
        idle();
        assertEquals(app.getString(R.string.dialog_message_billing_error),
                ((TextView) dialog().findViewById(R.id.text_message)).getText().toString());
        assertFalse(NetworkChecker.isPremium(app));

        NetworkChecker.setPremium(app, true);                      // this test's own call
        button.performClick();
        // Once premium is set, the same button opens a different dialog that has a close image and
        // no buy button.
        assertNotNull(dialog().findViewById(R.id.img_close));
        assertNull(dialog().findViewById(R.id.btn_get_premium));  // the upgraded dialog
    }

    @Test
    public void shareBarSendsTheFileToAnInstalledAppOrToastsAMissingOne() throws Exception {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The share bar's views live in the save-task layout, so the activity gets that layout
        // before initShare binds them.
        activity.setContentView(R.layout.activity_save_task);
        File song = tmp.newFile("song.mp3");
        activity.initShare("audio/mpeg", song);
        // This share button is hidden as soon as initShare runs.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_zalo).getVisibility());

        activity.findViewById(R.id.btn_facebook).performClick();
        // No app for this target is installed, so the click shows the app-not-found toast and
        // starts nothing.
        assertEquals(app.getString(R.string.toast_app_not_found, "FaceBook"), ShadowToast.getTextOfLatestToast());

        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.Main");
        // A launcher activity registered for the package is what lets the next button find that
        // app installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, launcher);
        activity.findViewById(R.id.btn_twitter).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("audio/mpeg", sent.getType());
        // The sent intent carries the MIME type given to initShare and the file as a file: URI in
        // EXTRA_STREAM.
        assertEquals(Uri.fromFile(song), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.btn_more).performClick();
        // The more button's chooser wraps an intent with no package, leaving the choice of app
        // open.
        assertNull(((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void pushMessageBecomesANotificationOpeningItsLinkOrTheApp() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle message = new Bundle();
        // RemoteMessage reads title and body from the gcm.notification keys of a raw Bundle;
        // channel_name and link are plain data keys.
        message.putString("gcm.notification.title", "Hello");
        message.putString("gcm.notification.body", "New effects");
        message.putString("channel_name", "Updates");
        message.putString("link", "https://example.com/news");
        service.onMessageReceived(new RemoteMessage(message));

        // The notification is posted under id 2, so the second message below replaces the first.
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("Hello", shadowOf(notification).getContentTitle().toString());
        assertEquals("New effects", shadowOf(notification).getContentText().toString());
        assertEquals("Updates", manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)).getName());
        assertEquals("https://example.com/news",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        // With no link, the notification opens SplashActivity instead.
        message.remove("link");
        service.onMessageReceived(new RemoteMessage(message));
        notification = shadowOf(manager).getNotification(2);
        assertEquals(SplashActivity.class.getName(),
                className(shadowOf(notification.contentIntent).getSavedIntent()));
    }

    @Test
    public void saveDialogProposesATimedNameRefusesTakenNamesAndConfirmsAnOverwrite() throws Exception {
        SettingsActivity screen = start(SettingsActivity.class, null);
        File dir = tmp.getRoot();
        File taken = tmp.newFile("taken.mp3");
        final List<String> saved = new ArrayList<>();
        // Passes title and button strings, a directory, a base name, an extension, a list of names
        // to refuse, and the callback run on save.
        screen.showSaveDialogByRes(R.string.app_name, R.string.dialog_button_ok, dir, "clip", "mp3",
                Collections.singletonList(new File(dir, "listed.mp3").getPath()), screen.new FileSaveCallback() {
                    @Override
                    void onFileSaved(File saveFile, String saveFileName) {
                        saved.add(saveFileName);
                    }
                });
        AlertDialog save = dialog();
        EditText name = save.findViewById(R.id.edit_text);
        View process = save.findViewById(R.id.btn_process);
        // The proposed name is the base, an underscore, 8 digits, an underscore, 6 digits, then
        // the extension.
        assertTrue(name.getText().toString().matches("clip_\\d{8}_\\d{6}\\.mp3"));
        name.setText(" ");
        assertFalse(process.isEnabled());                       // blank
        name.setText("listed");
        assertFalse(process.isEnabled());                       // in the list of existing files
        // A name found only on disk still enables the button; a name in the list is refused
        // outright, while one on disk leads to a confirmation.
        name.setText("taken");
        assertTrue(process.isEnabled());
        process.performClick();                                 // on disk: asks first
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The callback runs only after the overwrite is confirmed, and it gets the name with the
        // extension added: taken.mp3.
        assertEquals(Collections.singletonList(taken.getName()), saved);
    }
}
