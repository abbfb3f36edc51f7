/*
 * Builds Google ad requests: the AdMob one comes from AdmSimpleRenderer, and the publisher one is
 * a fresh empty builder. Neither method uses its context argument.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * Builds the Google requests of the ad module.
 */
public class AdLoadOptions {

    public static AdRequest createAdmRequest(Context context) {
        return AdmSimpleRenderer.getAdRequest();
    }

    public static PublisherAdRequest createDfpRequest(Context context) {
        return new PublisherAdRequest.Builder().build();
    }
}
