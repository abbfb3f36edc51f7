package com.android.appsupport.internal.ads;

/**
 * Result of a rewarded video request.
 */
public abstract class AdRequestListener {

    public void onLoaded(AdNetwork network) {
    }

    public void onFailed(AdNetwork network, String message) {
    }
}
