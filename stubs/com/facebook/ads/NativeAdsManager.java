// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager: loadAds fills it with
// the requested number of placeholder NativeAds; onAdsLoaded is posted on the main looper, then
// nextNativeAd() hands them out and null after the last.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private Listener listener;
    private boolean loaded;
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void disableAutoRefresh() {}

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                next = 0;
                if (listener != null) listener.onAdsLoaded();
            }
        });
    }

    public NativeAd nextNativeAd() {
        if (!loaded || next >= count) return null;
        next++;
        return new NativeAd(context, placementId);
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
