package com.android.appsupport.internal.ads.activity;

import unnamed.DfpCleverNativeAdRenderer;

/**
 * An AdActivity that uses the clever ad display for DFP
 *
 */
@Deprecated
public class DfpCleverAdActivity extends BaseCleverActivity {

    /**
     * Same pattern as the other overrides: build the DFP renderer, then clear it.
     */
    @Override
    protected void createAdDisplay() {
        // the main ad display, along with some sub displays in it.
        adDisplay = new DfpCleverNativeAdRenderer(this);
        adDisplay.clear();
    }

}
