package com.android.appsupport.internal.ads.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdListener;
import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.AdRequestListener;
import com.android.appsupport.internal.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import unnamed.InvalidRequestChecker;

/**
 * An AdActivity that sets the network order of its ad display, preloads an interstitial, and
 * offers the chance gate and the rewarded requests of the app.
 */
public class BaseCleverActivity extends AdActivity {

    private static final Random random = new Random();

    // interstitial requests since the app started, for the chance gate
    private static int interstitialRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateAdFlags();
        if (adDisplay != null) {
            List<AdNetwork> networks = new ArrayList<>(getPrimaryNetworks());
            networks.addAll(getFallbackNetworks());
            adDisplay.update(networks, getSecondaryNetworks(), false, !InvalidRequestChecker.isBlocked(this));
        }
    }

    /**
     * Networks of native slots and full-screen ads, in the order they are tried.
     */
    protected List<AdNetwork> getPrimaryNetworks() {
        return Arrays.asList(AdNetwork.ADM, AdNetwork.FAN, AdNetwork.DFP, AdNetwork.APPNEXT, AdNetwork.MAD);
    }

    /**
     * Networks of banner slots, in the order they are tried.
     */
    protected List<AdNetwork> getSecondaryNetworks() {
        return Arrays.asList(AdNetwork.ADM, AdNetwork.FAN, AdNetwork.DFP, AdNetwork.APPNEXT);
    }

    /**
     * Networks tried for full-screen ads after the primary ones.
     */
    protected List<AdNetwork> getFallbackNetworks() {
        return Collections.emptyList();
    }

    protected void initSplash() {
        // a splash shows no action bar
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    /********************************************************************************
     *                    Chance gate of the interstitials                           *
     ********************************************************************************/

    /**
     * Decides whether this interstitial request may show an ad: with the given chance in percent,
     * and always on every count-th request. Returns 1 (show) or 0 (skip), the value
     * showAdOrRunAfter takes.
     */
    public int getInterstitialChance(int percent, int count) {
        interstitialRequests++;
        boolean show = (count > 0 && interstitialRequests % count == 0) || random.nextInt(100) < percent;
        return show ? 1 : 0;
    }

    public boolean shouldShowAd(int percent, int count) {
        return getInterstitialChance(percent, count) > 0;
    }

    /********************************************************************************
     *                    Rewarded videos                                           *
     ********************************************************************************/

    /**
     * Shows a rewarded video, waiting for it to load. The callback is closed at once when none
     * can be loaded; with reload, another video is loaded after this one closes.
     */
    public void showRewardedAd(boolean reload, final AdCallback callback) {
        callback.setReloadRequested(reload);
        showRewardedAdWithTimeout(callback, new AdRequestListener() {
            @Override
            public void onFailed(AdNetwork network, String message) {
                callback.onClosed();
            }
        });
    }

    /**
     * Requests a rewarded video (unless one is loaded and no reload is asked for), then hands the
     * outcome to handleAdRequest with a handle for showing it.
     */
    public void showRewardedAd(boolean reload, final AdRequestListener listener) {
        if (!reload && isRewardedAdReady()) {
            handleAdRequest(true, new InterstitialAd(AdNetwork.DEFAULT));
            return;
        }
        registerListener(new AdRequestListener() {
            @Override
            public void onLoaded(AdNetwork network) {
                if (listener != null) listener.onLoaded(network);
                handleAdRequest(true, new InterstitialAd(network));
            }

            @Override
            public void onFailed(AdNetwork network, String message) {
                if (listener != null) listener.onFailed(network, message);
                handleAdRequest(false, new InterstitialAd(network));
            }
        });
    }

    /**
     * Shows the rewarded video of a completed request; the listener hears "rewarded" when it was
     * watched to the reward, else "closed", or "failed" when none could be shown.
     */
    public void showRewardedAd(final InterstitialAd ad, final AdListener listener) {
        showRewardedAdWithTimeout(new AdCallback() {
            private boolean rewarded;

            @Override
            public void onRewarded(String type, String amount) {
                rewarded = true;
            }

            @Override
            public void onClosed() {
                if (listener != null) listener.onAdEvent(ad != null ? ad.getNetwork() : AdNetwork.NONE, rewarded ? "rewarded" : "closed");
            }
        }, new AdRequestListener() {
            @Override
            public void onFailed(AdNetwork network, String message) {
                if (listener != null) listener.onAdEvent(network, "failed");
            }
        });
    }

    /**
     * Told when a rewarded request made through showRewardedAd(boolean, AdRequestListener) has
     * completed.
     */
    protected void handleAdRequest(boolean success, InterstitialAd ad) {
    }

    /**
     * Loads the ads the next screens will show: a rewarded video. May be called off the main
     * thread.
     */
    protected void preloadAds() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) registerListener(new AdRequestListener() {});
            }
        });
    }

    protected boolean shouldSkipPreload() {
        return InvalidRequestChecker.isBlocked(this);
    }

    /********************************************************************************
     *                    Loading after the views                                   *
     ********************************************************************************/

    /**
     * Runs onLoadInBackground on a worker thread, then onLoadFinished on the main thread.
     */
    protected void onViewsCreated() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                onLoadInBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!isFinishing()) onLoadFinished();
            }
        }.execute();
    }

    protected void onLoadInBackground() {
    }

    protected void onLoadFinished() {
    }
}
