package com.android.appsupport.internal.ads;

import android.view.ViewGroup;

/**
 * Callback of an ad slot. onLoad is the hook that draws the default (house) ad into the container
 * when no network ad is to be shown; the others report the network ad. All are no-ops.
 */
public abstract class AdLoadCallback {

    public void onLoad(ViewGroup container, String zone) {
    }

    public void onAdLoaded(ViewGroup container, Object ad) {
    }

    public void onAdFailed(ViewGroup container, String message) {
    }

    public void onAdClicked(ViewGroup container) {
    }
}
