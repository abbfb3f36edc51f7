// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
// (DFP): behaves as the InterstitialAd stand-in.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public final class PublisherInterstitialAd {
    private final InterstitialAd ad;

    public PublisherInterstitialAd(Context context) {
        ad = new InterstitialAd(context);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public boolean isLoading() {
        return ad.isLoading();
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    /**
     * Both the ad unit and the request are ignored, while the SDK loads from that unit with that
     * request.
     */
    public void loadAd(PublisherAdRequest adRequest) {
        ad.loadAd(null);
    }

    public void show() {
        ad.show();
    }
}
