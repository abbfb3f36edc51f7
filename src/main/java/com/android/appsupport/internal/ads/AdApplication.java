package com.android.appsupport.internal.ads;

import android.app.Application;

/**
 * Application base of apps using this ad module: prepares the priority lists at start.
 */
public class AdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdPriority.getInstance().init(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
