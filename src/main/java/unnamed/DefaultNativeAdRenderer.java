/*
 * Adds nothing to AdManager: its constructor hands the AdActivity to the superclass unchanged.
 */
package unnamed;

import com.android.appsupport.internal.ads.activity.AdActivity;

/**
 * The plain ad display.
 */
public class DefaultNativeAdRenderer extends AdManager {

    public DefaultNativeAdRenderer(AdActivity activity) {
        super(activity);
    }
}
