/*
 * Adds nothing to AdManager; its only constructor forwards the AdActivity straight to the
 * superclass.
 */
package unnamed;

import com.android.appsupport.internal.ads.activity.AdActivity;

/**
 * The ad display of DfpCleverAdActivity.
 */
public class DfpCleverNativeAdRenderer extends AdManager {

    public DfpCleverNativeAdRenderer(AdActivity activity) {
        super(activity);
    }
}
