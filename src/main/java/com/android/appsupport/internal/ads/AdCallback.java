package com.android.appsupport.internal.ads;

/**
 * Events of a rewarded video being shown. onClosed also runs at once when no ad can be shown.
 */
public abstract class AdCallback {

    private boolean reloadRequested;

    public void setReloadRequested(boolean reloadRequested) {
        this.reloadRequested = reloadRequested;
    }

    public boolean isReloadRequested() {
        return reloadRequested;
    }

    public void onRewarded(String type, String amount) {
    }

    public void onCompleted() {
    }

    public void onOpened() {
    }

    public void onClicked() {
    }

    public void onClosed() {
    }
}
