/*
 * Dispatches on the object's runtime type: lists are walked and then emptied, and dispatchers and
 * the supported native ad types are destroyed. Any Throwable is logged and swallowed, so a failing
 * release never reaches the caller.
 */
package unnamed;

import java.util.List;

/**
 * Frees whatever ad object it is handed; a null or unknown object is left alone.
 */
public class AdReleaser {

    public static void release(Object ad) {
        try {
            if (ad instanceof List) {
                for (Object item : (List<?>) ad) {
                    // Each item goes through its own release call with its own catch, so a failing
                    // item is logged, the rest still run, and nested lists are handled too.
                    release(item);
                }
                ((List<?>) ad).clear();
            } else if (ad instanceof CallbackDispatcher) {
                ((CallbackDispatcher) ad).destroy();
            } else if (ad instanceof com.facebook.ads.NativeAd) {
                ((com.facebook.ads.NativeAd) ad).destroy();
            } else if (ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
                ((com.google.android.gms.ads.formats.UnifiedNativeAd) ad).destroy();
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                ((com.google.android.gms.ads.formats.NativeAppInstallAd) ad).destroy();
            }
        } catch (Throwable t) {
            AdLog.error("AdReleaser: " + t);
        }
    }
}
