package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;

import com.android.appsupport.internal.ads.AdNetwork;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.DfpSplashNativeAdRenderer;
import unnamed.SplashHelper;

/**
 * An AdActivity for showing splash ads for DFP and others.
 *
 */
@Deprecated
public class DfpSplashAdActivity extends DfpCleverAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base creation runs first, so splash setup sees a fully created activity.
        super.onCreate(savedInstanceState);
        initSplash();
        SplashHelper.prepare(this);
    }

    /**
     * Creates the main component for displaying splash ads.
     *
     */
    @Override
    protected void createAdDisplay() {
        // the main ad display, along with some sub displays in it.
        adDisplay = new DfpSplashNativeAdRenderer(this);
        adDisplay.clear();
    }

    @Override
    protected List<AdNetwork> getPrimaryNetworks() {
        // ADM is left out of this list and is offered only as the fallback below.
        return Arrays.asList(AdNetwork.DFP, AdNetwork.FAN, AdNetwork.APPNEXT, AdNetwork.MAD);
    }

    @Override
    protected List<AdNetwork> getSecondaryNetworks() {
        // Secondary reuses the primary list, so both tiers try the same four networks.
        return getPrimaryNetworks();
    }

    @Override
    protected List<AdNetwork> getFallbackNetworks() {
        // A single-element list, so the fallback tier always tries ADM alone.
        return Collections.singletonList(AdNetwork.ADM);
    }

}
