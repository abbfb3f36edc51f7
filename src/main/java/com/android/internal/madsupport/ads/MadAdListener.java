package com.android.internal.madsupport.ads;

/**
 * Events of a MAD house ad. All are no-ops.
 */
public abstract class MadAdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailed(String message) {
    }
}
