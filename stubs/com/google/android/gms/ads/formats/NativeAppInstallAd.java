// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAd (a placeholder ad).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class NativeAppInstallAd {
    public VideoController getVideoController() {
        return new VideoController();
    }

    public void destroy() {}

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
