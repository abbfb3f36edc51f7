// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd: every load
// fills, show shows nothing. Posted on the main looper: load -> loaded; show -> opened -> started ->
// completed -> onRewarded -> closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        load();
    }

    public void loadAd(String adUnitId, PublisherAdRequest request) {
        load();
    }

    private void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l == null) return;
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
                l.onRewardedVideoCompleted();
                // The reward is always type "reward", amount 1, while the SDK reports the values
                // set up for the ad unit.
                l.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                l.onRewardedVideoAdClosed();
            }
        });
    }

    public void pause(Context context) {}

    public void resume(Context context) {}

    /**
     * Frees nothing here, unlike the SDK's destroy, which releases the ad.
     */
    public void destroy(Context context) {}
}
