// Stand-in for AppNext's com.appnext.ads.interstitial.Interstitial (see the core.Ad stand-in).
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad {
    public Interstitial(Context context, String placementId, InterstitialConfig config) {
        super(placementId);
    }

    public void setAutoPlay(boolean autoPlay) {}
}
