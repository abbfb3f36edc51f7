/*
 * Adds a video-ended hook, empty by default, to the fullscreen ad listener.
 */
package unnamed;

import com.appnext.ads.fullscreen.RewardedVideo;

public class RewardedListener extends AdEventListener {
    public void onVideoEnded(RewardedVideo rewardedVideo) {
    }
}
