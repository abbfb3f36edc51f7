/*
 * Thin wrappers over android.util.Log at four levels, all under one tag so the module's lines can
 * be filtered together; log writes at verbose level.
 */
package unnamed;

import android.util.Log;

/**
 * Log of the ad module, under one tag.
 */
public class AdLog {
    private static final String TAG = "AdSupport";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.v(TAG, message);
    }
}
