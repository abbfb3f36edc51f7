/*
 * Application start-up. It clears the premium flag for installs not made by the Play Store
 * package, fills the static AppFlags that the activities read, and starts crash reporting and
 * native setup. Each group runs in its own catch-all block, so a failure in one does not stop the
 * other or the app's start.
 */
package com.landaria.videoeditor.videotomp3.activity;

import com.android.appsupport.internal.ads.AdApplication;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import com.landaria.videoeditor.videotomp3.model.AppFlags;

import unnamed.CompareUtils;
import unnamed.NetworkChecker;
import unnamed.PackageUtils;
import unnamed.PrefHelper;
import unnamed.StringUtils;

public class MyApplication extends AdApplication {
    @Override public void onCreate() {
        super.onCreate();
        try {
            // An installer other than com.android.vending turns premium off before firstLaunch is
            // computed from it.
            if (!CompareUtils.isEqual(PackageUtils.getInstallerPackage(this, getPackageName()),
                    "com.android.vending")) {
                NetworkChecker.setPremium(this, false);
            }

            AppFlags.notificationsEnabled = PrefHelper.getBoolean(this,
                    "REWARDED_AVAILABLE", true);

            AppFlags.firstLaunch = !NetworkChecker.isPremium(this) &&
                    BillingProcessor.isIabServiceAvailable(this);
        } catch (Throwable ignored) {
            AppFlags.notificationsEnabled = true;
            AppFlags.firstLaunch = false;
        }

        try {
            // A failure in Fabric setup also skips native_setup, since both share this block.
            Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
            NativeLoader.native_setup(this);
        } catch (Throwable ignored) {}
    }

    @Override public void onTrimMemory(int level) {
        try {
            super.onTrimMemory(level);
        } catch (Throwable ignored) {}
    }

    @Override public void onLowMemory() {
        try {
            super.onLowMemory();
        } catch (Throwable ignored) {}
    }

    @Override public void onTerminate() {
        try {
            super.onTerminate();
        } catch (Throwable ignored) {}
    }
}
