package com.android.appsupport.internal.ads.activity;

import android.support.v7.app.AppCompatActivity;

import unnamed.PackageUtils;

/**
 * Base of every activity of the ad module.
 */
public class BaseAdActivity extends AppCompatActivity {

    /**
     * Opens a link (a store page or a web page) outside the app.
     */
    public void openLink(String url) {
        PackageUtils.openUrl(this, url);
    }
}
