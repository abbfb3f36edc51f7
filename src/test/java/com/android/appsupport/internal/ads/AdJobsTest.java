package com.android.appsupport.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.android.appsupport.internal.ads.activity.NativeAdRecyclerActivity;
import com.android.appsupport.internal.ads.activity.SplashAdActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DefaultNativeAdRenderer;

/**
 * The ad jobs through the library's own activities, on the stand-in SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashShowsTheInterstitialOfItsNetworkThenGoesOn() {
        String admUnit = AdConfig.admAdUnitId;
        // no AdMob fill: the waterfall loads the next network, FAN, which the splash asks for
        AdConfig.admAdUnitId = "";
        try {
            SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
            idle();
            AdRulesTest.Events events = new AdRulesTest.Events();
            splash.showAdForNetworks(events, Collections.singletonList(AdNetwork.FAN));
            assertEquals(0, events.dismissed);
            idle();
            assertEquals(1, events.shown);
            assertEquals(1, events.dismissed);
        } finally {
            AdConfig.admAdUnitId = admUnit;
        }
    }

    @Test
    public void exitInterstitialShowsThenRunsTheCallback() {
        CleverAdActivity activity = Robolectric.buildActivity(CleverAdActivity.class).setup().get();
        idle();
        AdRulesTest.Events events = new AdRulesTest.Events();
        activity.showAdAlways(events);
        idle();
        assertEquals(1, events.shown);
        assertEquals(1, events.dismissed);
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() {
        CleverAdActivity activity = Robolectric.buildActivity(CleverAdActivity.class).setup().get();
        final StringBuilder events = new StringBuilder();
        activity.showRewardedAd(true, new AdCallback() {
            @Override
            public void onRewarded(String type, String amount) {
                events.append("rewarded ");
            }

            @Override
            public void onClosed() {
                events.append("closed");
            }
        });
        for (int i = 0; i < 5; i++) idle();
        assertEquals("rewarded closed", events.toString());
    }

    @Test
    public void nativeAdsForListsLoad() {
        NativeAdRecyclerActivity activity = Robolectric.buildActivity(NativeAdRecyclerActivity.class).setup().get();
        final int[] loaded = {0};
        activity.loadNativeAd(new DefaultNativeAdRenderer(activity), 3, AdNetwork.NONE, new NativeAdRecyclerActivity.LoadCallback() {
            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onLoaded() {
                loaded[0]++;
            }
        });
        idle();
        assertEquals(1, loaded[0]);
    }
}
