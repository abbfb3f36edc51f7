/*
 * Adds nothing to AdManager; its only constructor forwards the AdActivity straight to the
 * superclass.
 */
package unnamed;

import com.android.appsupport.internal.ads.activity.AdActivity;

/**
 * The ad display of DfpSplashAdActivity.
 */
public class DfpSplashNativeAdRenderer extends AdManager {

    public DfpSplashNativeAdRenderer(AdActivity activity) {
        super(activity);
    }
}
