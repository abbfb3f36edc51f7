package unnamed;

import com.android.appsupport.internal.ads.activity.AdActivity;

/**
 * The ad display of splash screens.
 */
public class SplashNativeAdRenderer extends AdManager {

    public SplashNativeAdRenderer(AdActivity activity) {
        super(activity);
    }
}
