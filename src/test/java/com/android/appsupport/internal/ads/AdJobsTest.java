package com.android.appsupport.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.android.appsupport.internal.ads.activity.NativeAdRecyclerActivity;
import com.android.appsupport.internal.ads.activity.SplashAdActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AdMediator;
import unnamed.AdMediatorFactory;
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
    public void closedScreenStopsTheRewardedVideoWaterfall() throws Exception {
        Field mediator = AdMediatorFactory.class.getDeclaredField("instance");
        mediator.setAccessible(true);
        mediator.set(null, null);
        String adm = AdConfig.ADM_UNIT_ID;
        // no AdMob fill: the next network is queued, and the screen closes before it runs
        AdConfig.ADM_UNIT_ID = "unused";
        try {
            ActivityController<CleverAdActivity> screen = Robolectric.buildActivity(CleverAdActivity.class).setup();
            idle();
            screen.get().showRewardedAd(true, new AdRequestListener() {
            });
            AdMediator rewarded = AdMediatorFactory.getMediator(screen.get(), null);
            screen.pause().stop().destroy();
            idle();
            assertFalse(rewarded.isReady());
        } finally {
            AdConfig.ADM_UNIT_ID = adm;
            mediator.set(null, null);
        }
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

    @Test
    public void nativeAdsTryEveryNetworkOnEachLoad() {
        String fan = AdConfig.placementId;
        String adm = AdConfig.adUnitId;
        // no network fills: each load walks the whole list and fails with the last one's message
        AdConfig.placementId = "unused";
        AdConfig.adUnitId = "unused";
        try {
            NativeAdRecyclerActivity activity = Robolectric.buildActivity(NativeAdRecyclerActivity.class).setup().get();
            DefaultNativeAdRenderer provider = new DefaultNativeAdRenderer(activity);
            final List<String> failures = new ArrayList<>();
            NativeAdRecyclerActivity.LoadCallback callback = new NativeAdRecyclerActivity.LoadCallback() {
                @Override
                public void onFailed(String message) {
                    failures.add(message);
                }

                @Override
                public void onLoaded() {
                }
            };
            activity.loadNativeAd(provider, 3, AdNetwork.NONE, callback);
            activity.loadNativeAd(provider, 3, AdNetwork.NONE, callback);
            idle();
            assertEquals(2, failures.size());
            assertEquals(failures.get(0), failures.get(1));
        } finally {
            AdConfig.placementId = fan;
            AdConfig.adUnitId = adm;
        }
    }
}
