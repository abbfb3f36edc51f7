/*
 * Thin forwarders from DFP banner slots to AdmSimpleRenderer: each method passes its context,
 * container, config and callback unchanged, so loading, sizing and failure reporting follow the
 * AdMob code.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdLoadCallback;

/**
 * DFP banners: served through the same Google banner view as AdMob's.
 */
public class DfpSimpleRenderer {

    public static void showBanner(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        AdmSimpleRenderer.showBanner(context, group, config, callback);
    }

    /**
     * Smart banners have no size of their own here and go through the same showBanner call as the
     * standard banner.
     */
    public static void showSmartBanner(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        AdmSimpleRenderer.showBanner(context, group, config, callback);
    }

    public static void showLargeBanner(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        AdmSimpleRenderer.showLargeBanner(context, group, config, callback);
    }

    public static void showMediumRectangle(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        AdmSimpleRenderer.showMediumRectangle(context, group, config, callback);
    }

    /**
     * The native-style slot is filled by AdmSimpleRenderer.showFluid rather than by a native
     * loader.
     */
    public static void showNativeStyle(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        AdmSimpleRenderer.showFluid(context, group, config, callback);
    }
}
