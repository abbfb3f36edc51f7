// Stand-in for AppNext's com.appnext.nativeads.NativeAdListener (no-op events).
package com.appnext.nativeads;

import com.appnext.core.AppnextError;

public abstract class NativeAdListener {
    public void onAdLoaded(NativeAd nativeAd) {}

    public void onError(NativeAd nativeAd, AppnextError error) {}

    public void onAdClicked(NativeAd nativeAd) {}

    public void adImpression(NativeAd nativeAd) {}
}
