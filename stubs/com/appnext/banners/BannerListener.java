// Stand-in for AppNext's com.appnext.banners.BannerListener (no-op events).
package com.appnext.banners;

import com.appnext.core.AppnextError;

public abstract class BannerListener {
    public void onAdLoaded(String placementId) {}

    public void onError(AppnextError error) {}

    public void onAdClicked() {}

    public void adImpression() {}
}
