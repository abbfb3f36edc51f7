/*
 * Wraps a FAN RewardedVideoAd. setListener stores the caller's RewardedVideoAdListener in the base
 * and sets an inner listener on the SDK object; that listener routes loads, errors, clicks and
 * impressions through the base's adListener and passes completion and close events to the caller.
 * Closing runs onAdFinished before the caller hears of it. An empty placement id makes loadAd
 * report an error without calling the SDK.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public final class FanRewardedVideoAd extends FacebookAdBase {
    private final RewardedVideoAd rewardedVideoAd;

    public FanRewardedVideoAd(Context context, String placementId) {
        rewardedVideoAd = new RewardedVideoAd(context, placementId);
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    @Override
    public boolean isAdInvalidated() {
        return getRewardedVideoAd().isAdInvalidated();
    }

    @Override
    public boolean isAdLoaded() {
        return getRewardedVideoAd().isAdLoaded();
    }

    public void loadAd() {
        if (TextUtils.isEmpty(getPlacementId())) {
            onLoadRejected();
            adListener.onError(getRewardedVideoAd(), emptyPlacementError);
        } else {
            getRewardedVideoAd().loadAd();
            onLoadRequested();
        }
    }

    public String getPlacementId() {
        return getRewardedVideoAd().getPlacementId();
    }

    @Override
    public void destroy() {
        super.destroy();
        getRewardedVideoAd().destroy();
    }

    @Override
    public Ad getAd() {
        return getRewardedVideoAd();
    }

    /**
     * No loaded check is made here; whatever the SDK does with an unloaded ad applies.
     */
    public void show() {
        getRewardedVideoAd().show();
    }

    @Override
    public void setListener(AdListener adListener) {
        // Only a RewardedVideoAdListener is accepted; any other AdListener fails the cast with
        // ClassCastException.
        setListener((RewardedVideoAdListener) adListener);
    }

    public void setListener(RewardedVideoAdListener listener) {
        super.setListener(listener);
        getRewardedVideoAd().setAdListener(rewardedListener);
    }

    private final RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoCompleted() {
            // Completion is forwarded at once rather than dispatched, so it is not subject to the
            // stale check applied to loads and errors.
            if (listener != null) {
                ((RewardedVideoAdListener) listener).onRewardedVideoCompleted();
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            onAdFinished();
            if (listener != null) {
                ((RewardedVideoAdListener) listener).onRewardedVideoClosed();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            adListener.onError(ad, adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            adListener.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            adListener.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            adListener.onLoggingImpression(ad);
        }
    };
}
