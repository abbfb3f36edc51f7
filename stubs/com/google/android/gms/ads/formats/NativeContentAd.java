// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd (a placeholder ad).
package com.google.android.gms.ads.formats;

public class NativeContentAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
