// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics: records nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * The flag is ignored, while Firebase's version turns collection on or off.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {}

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {}
}
