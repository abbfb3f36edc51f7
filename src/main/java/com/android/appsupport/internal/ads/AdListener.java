package com.android.appsupport.internal.ads;

/**
 * Told once when a rewarded video handed out through an {@link InterstitialAd} has ended.
 */
public abstract class AdListener {

    public abstract void onAdEvent(AdNetwork network, String event);
}
