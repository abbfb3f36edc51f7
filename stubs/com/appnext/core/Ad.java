// Stand-in for AppNext's full-screen com.appnext.core.Ad: every load fills, show shows nothing.
// Posted on the main looper: loadAd -> adLoaded; showAd -> adOpened -> (rewarded: videoEnded) -> onAdClosed.
package com.appnext.core;

import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public abstract class Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private OnAdError onAdError;
    private OnAdLoaded onAdLoaded;
    private OnAdClosed onAdClosed;
    private OnAdOpened onAdOpened;
    private boolean loaded;

    protected Ad(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementID() {
        return placementId;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    /**
     * The callback is dropped, so clicks are never reported, unlike AppNext, which calls it when
     * the user taps the ad.
     */
    public void setOnAdClickedCallback(OnAdClicked callback) {}

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public void setMute(boolean mute) {}

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (onAdLoaded != null) onAdLoaded.adLoaded(placementId);
            }
        });
    }

    public void showAd() {
        final boolean ready = loaded;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    if (onAdError != null) onAdError.adError("Ad not ready");
                    return;
                }
                if (onAdOpened != null) onAdOpened.adOpened();
                onVideoEnded();
                // onAdClosed follows at once here; AppNext calls it only when the user dismisses
                // the ad.
                if (onAdClosed != null) onAdClosed.onAdClosed();
            }
        });
    }

    /** Where a rewarded video reports its end, between open and close. */
    protected void onVideoEnded() {}

    public void destroy() {
        loaded = false;
    }
}
