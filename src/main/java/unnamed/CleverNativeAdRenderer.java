package unnamed;

import com.android.appsupport.internal.ads.activity.AdActivity;

/**
 * The ad display of CleverAdActivity; its rewarded videos use the new mediator.
 */
public class CleverNativeAdRenderer extends AdManager implements RemoteAdConfig {

    public CleverNativeAdRenderer(AdActivity activity) {
        super(activity);
    }
}
