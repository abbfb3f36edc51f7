// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAd (a placeholder ad).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    public VideoController getVideoController() {
        return new VideoController();
    }

    public void destroy() {}

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
