package com.android.appsupport.internal.ads.activity;

import unnamed.CleverNativeAdRenderer;

/**
 * An AdActivity that uses the clever ad display
 *
 */
public class CleverAdActivity extends BaseCleverActivity {

    /**
     * Replaces the default renderer. As in every override, clear() follows construction.
     */
    @Override
    protected void createAdDisplay() {
        // the main ad display, along with some sub displays in it.
        adDisplay = new CleverNativeAdRenderer(this);
        adDisplay.clear();
    }

}
