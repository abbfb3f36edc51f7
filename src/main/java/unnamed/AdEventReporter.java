package unnamed;

import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdLoadCallback;

/**
 * Hands slot results to the slot's callback. A throwing callback never reaches the ad code.
 */
public class AdEventReporter {

    public static void record(ViewGroup container, AdRequest request) {
        AdLog.debug("Ad slot " + container.getId() + " requested");
    }

    public static void reportFailure(ViewGroup container, AdLoadCallback callback, String message) {
        AdLog.error(message);
        if (callback == null) return;
        try {
            callback.onAdFailed(container, message);
        } catch (Throwable t) {
            AdLog.error("AdEventReporter: " + t);
        }
    }

    /**
     * A failure of one network in a slot: the slot listener moves on to the next one.
     */
    public static void report(ViewGroup container, AdHost.SlotListener listener, String message) {
        reportFailure(container, listener, message);
    }

    public static void reportShown(Object ad, ViewGroup container, AdLoadCallback callback) {
        if (callback == null) return;
        try {
            callback.onAdLoaded(container, ad);
        } catch (Throwable t) {
            AdLog.error("AdEventReporter: " + t);
        }
    }

    public static void reportClick(ViewGroup container, AdLoadCallback callback) {
        if (callback == null) return;
        try {
            callback.onAdClicked(container);
        } catch (Throwable t) {
            AdLog.error("AdEventReporter: " + t);
        }
    }
}
