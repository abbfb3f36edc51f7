// Stand-in for AppNext's com.appnext.ads.fullscreen.RewardedVideo (see the core.Ad stand-in): the
// video "ends" between open and close.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo extends Ad {
    private OnVideoEnded onVideoEnded;

    public RewardedVideo(Context context, String placementId, RewardedConfig config) {
        super(placementId);
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        onVideoEnded = callback;
    }

    /**
     * Returns a fixed string here instead of the reward set up for the placement in AppNext.
     */
    public String getRewardsRewardTypeCurrency() {
        return "reward";
    }

    public String getRewardsAmountRewarded() {
        return "1";
    }

    @Override
    protected void onVideoEnded() {
        if (onVideoEnded != null) onVideoEnded.videoEnded();
    }
}
