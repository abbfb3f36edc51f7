package com.android.appsupport.internal.ads;

import unnamed.AdLog;

/**
 * Cache of the ad module.
 */
public class AdCache {

    /**
     * Resets the per-network fail counts kept by the priority list.
     */
    public static void clear() {
        AdPriority.getInstance().clearFailCounts();
        AdLog.debug("AdCache cleared");
    }
}
