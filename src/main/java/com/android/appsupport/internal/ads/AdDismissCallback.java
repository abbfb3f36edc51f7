package com.android.appsupport.internal.ads;

/**
 * Runs once after a full-screen ad: when it closes, or at once when none is shown.
 */
public abstract class AdDismissCallback {

    public abstract void onAdDismissed();

    public void onAdShown() {
    }
}
