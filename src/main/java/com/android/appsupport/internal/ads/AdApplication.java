package com.android.appsupport.internal.ads;

import android.app.Application;

/**
 * Application base of apps using this ad module: prepares the network order at start.
 */
public class AdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdPriority.getInstance().init(this);
    }
}
