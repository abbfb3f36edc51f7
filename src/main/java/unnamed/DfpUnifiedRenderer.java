/*
 * Forwards each native slot size to AdmUnifiedRenderer.showNative with both flags true, differing
 * from DfpRenderer only in the second flag.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdLoadCallback;

/**
 * Loads DFP unified native ads into a container, in the display config's unified layout.
 */
public class DfpUnifiedRenderer {

    /**
     * Size code 0 here, 1 for medium and 2 for large; every other argument passes through
     * unchanged.
     */
    public static void showNativeSmall(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        AdmUnifiedRenderer.showNative(context, group, config, callback, true, true, 0);
    }

    public static void showNativeMedium(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        AdmUnifiedRenderer.showNative(context, group, config, callback, true, true, 1);
    }

    public static void showNativeLarge(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        AdmUnifiedRenderer.showNative(context, group, config, callback, true, true, 2);
    }
}
