/*
 * Wraps an Appnext RewardedVideo configured to show its call-to-action, adding to the base's
 * callbacks a video-ended callback that hands the RewardedVideo to the caller's RewardedListener.
 */
package unnamed;

import android.content.Context;

import com.appnext.ads.fullscreen.RewardedConfig;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.core.callbacks.OnVideoEnded;

public final class RewardedVideoWrapper extends FullscreenAdWrapper<RewardedVideo, RewardedListener> {

    public RewardedVideoWrapper(Context context, String placementId) {
        RewardedConfig config = new RewardedConfig();
        config.setShowCta(true);
        ad = new RewardedVideo(context, placementId, config);
    }

    @Override
    public void setListener(RewardedListener listener) {
        super.setListener(listener);
        // Runs after the base installs its callbacks, so the video-ended hook is added alongside
        // them and tied to the same stored listener.
        getAd().setOnVideoEndedCallback(videoEndedCallback);
    }

    private final OnVideoEnded videoEndedCallback = new OnVideoEnded() {
        @Override
        public void videoEnded() {
            if (listener != null) {
                listener.onVideoEnded(getAd());
            }
        }
    };
}
