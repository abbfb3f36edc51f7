/*
 * Splash-ad activity built on the clever ad activity that puts a splash renderer in place of the
 * parent's display. After the parent's onCreate it calls initSplash and prepares SplashHelper for
 * this activity.
 */
package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;

import com.android.appsupport.internal.ads.AdNetwork;

import java.util.List;

import unnamed.SplashHelper;
import unnamed.SplashNativeAdRenderer;

/**
 * An AdActivity for showing splash ads
 *
 */
public class SplashAdActivity extends CleverAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSplash();
        SplashHelper.prepare(this);
    }

    @Override
    protected void createAdDisplay() {
        // the main ad display, along with some sub displays in it.
        adDisplay = new SplashNativeAdRenderer(this);
        adDisplay.clear();
    }

    /**
     * Both network lists are returned unchanged from the parent.
     */
    @Override
    protected List<AdNetwork> getPrimaryNetworks() {
        return super.getPrimaryNetworks();
    }

    @Override
    protected List<AdNetwork> getSecondaryNetworks() {
        return super.getSecondaryNetworks();
    }

}
