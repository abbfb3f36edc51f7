/*
 * Checks three rules of the ad activity under Robolectric: a chance value decides whether an
 * interstitial shows, a premium flag blocks both interstitials and slot ads, and a slot tries the
 * Google Mobile Ads network, then the Facebook network, then a third network id. Each test builds
 * a CleverAdActivity whose content is a single FrameLayout with id android.R.id.custom, which
 * serves as the ad slot. After each request the test drains the main looper, so posted callbacks
 * run before the assertions. The network-order test rewrites static AdConfig ids and restores them
 * in a finally block, because those fields are shared by every later test in the same process.
 */
package com.android.appsupport.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AdDisplayConfig;
import unnamed.NetworkChecker;

/**
 * Rules the ad jobs rest on: the chance gate, no ads for premium users, the network order.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Counts the dismiss-callback hooks, so a test can tell a skipped interstitial (dismissed but
     * never shown) from a shown one (shown, then dismissed).
     */
    static class Events extends AdDismissCallback {
        int shown;
        int dismissed;

        @Override
        public void onAdDismissed() {
            dismissed++;
        }

        @Override
        public void onAdShown() {
            shown++;
        }
    }

    /**
     * Records slot outcomes: defaults counts onLoad calls, loaded keeps the ad object last passed
     * to onAdLoaded, and failed keeps the last failure message; a null in loaded or failed means
     * that hook never ran.
     */
    static class SlotEvents extends AdLoadCallback {
        int defaults;
        Object loaded;
        String failed;

        @Override
        public void onLoad(ViewGroup container, String zone) {
            defaults++;
        }

        @Override
        public void onAdLoaded(ViewGroup container, Object ad) {
            loaded = ad;
        }

        @Override
        public void onAdFailed(ViewGroup container, String message) {
            failed = message;
        }
    }

    /**
     * Runs the tasks already queued on the main looper; tasks posted afterwards need another call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replaces the content with an empty FrameLayout carrying android.R.id.custom, so the
     * slot-loading calls can find a container by that id; idle lets work posted during setup
     * finish first.
     */
    private static CleverAdActivity start() {
        CleverAdActivity activity = Robolectric.buildActivity(CleverAdActivity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        slot.setId(android.R.id.custom);
        activity.setContentView(slot);
        idle();
        return activity;
    }

    @Test
    public void chanceGateDecidesWhetherTheInterstitialShows() {
        CleverAdActivity activity = start();

        // closed gate: the callback runs at once, nothing is shown
        Events skipped = new Events();
        // With these arguments the gate is closed, so onAdDismissed runs at once, before any idle,
        // and onAdShown never runs.
        activity.showAdOrRunAfter(skipped, activity.getInterstitialChance(0, 1000));
        assertEquals(1, skipped.dismissed);
        assertEquals(0, skipped.shown);

        // open gate (every request): the loaded interstitial shows, the callback runs when it closes
        Events shown = new Events();
        // With these arguments the gate opens on every request; dismissed stays 0 until idle,
        // because the show and the close happen in posted main-looper work.
        activity.showAdOrRunAfter(shown, activity.getInterstitialChance(0, 1));
        assertEquals(0, shown.dismissed);
        idle();
        assertEquals(1, shown.shown);
        assertEquals(1, shown.dismissed);
    }

    @Test
    public void premiumUsersGetNoAds() {
        // The premium flag is set on the application before the activity is built, so it is
        // already in place when the activity starts.
        NetworkChecker.setPremium(RuntimeEnvironment.getApplication(), true);
        CleverAdActivity activity = start();

        Events events = new Events();
        // showAdAlways has no chance argument, so a shown count of zero here comes from the
        // premium rule alone.
        activity.showAdAlways(events);
        idle();
        assertEquals(0, events.shown);
        assertEquals(1, events.dismissed);

        SlotEvents slot = new SlotEvents();
        activity.loadAdWithListeners(android.R.id.custom, new AdDisplayConfig(), slot);
        idle();
        assertEquals(null, slot.loaded);
        assertTrue(slot.failed != null);
        // The failure is reported without adding any view, so the slot stays empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.custom)).getChildCount());
    }

    @Test
    public void slotTriesTheNetworksInOrder() throws InterruptedException {
        // The three static ids are saved for the finally block; setting one to "unused" makes the
        // next request skip that network.
        String admBanner = AdConfig.bannerUnitId;
        String fan = AdConfig.placementId;
        String appnext = AdConfig.bannerPlacementId;
        try {
            CleverAdActivity activity = start();
            ViewGroup container = activity.findViewById(android.R.id.custom);

            SlotEvents first = new SlotEvents();
            activity.loadAdWithListeners(android.R.id.custom, new AdDisplayConfig(), first);
            idle();
            assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
            // onLoad runs once per request even when the first network fills the slot.
            assertEquals(1, first.defaults);

            // AdMob off: the slot moves on to Facebook
            AdConfig.bannerUnitId = "unused";
            SlotEvents second = new SlotEvents();
            activity.loadAdWithListeners(android.R.id.custom, new AdDisplayConfig(), second);
            idle();
            assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
            assertTrue(second.loaded instanceof com.facebook.ads.Ad);

            // no network fills: the default ad drawn by onLoad stays, and the end is reported
            AdConfig.placementId = "unused";
            AdConfig.bannerPlacementId = "unused";
            // This onLoad draws a TextView as the default ad; the last assertion checks that no
            // network replaced it.
            SlotEvents third = new SlotEvents() {
                @Override
                public void onLoad(ViewGroup container, String zone) {
                    super.onLoad(container, zone);
                    container.removeAllViews();
                    container.addView(new android.widget.TextView(container.getContext()));
                }
            };
            activity.loadAdWithListeners(android.R.id.custom, new AdDisplayConfig(), third);
            // Polls up to 50 rounds of idle plus a 20 ms sleep, about one second in all, because
            // the failure can arrive later than a single idle drains.
            for (int i = 0; i < 50 && third.failed == null; i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals(1, third.defaults);
            assertEquals(null, third.loaded);
            assertTrue(third.failed != null);
            assertTrue(container.getChildAt(0) instanceof android.widget.TextView);
        } finally {
            // Restores the ids even when an assertion fails, since the static fields outlive this
            // test.
            AdConfig.bannerUnitId = admBanner;
            AdConfig.placementId = fan;
            AdConfig.bannerPlacementId = appnext;
        }
    }
}
