/*
 * Saves string values in the default SharedPreferences and reads them back as booleans through
 * ParseUtils.parseBoolean.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Flags kept as strings: putString(ctx, "SPLASH_AD", "true") is read back by getBoolean.
 */
public class PrefHelper {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but the in-memory value is updated at once, so
        // an immediate read sees it.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // A missing key hands null to parseBoolean together with defValue.
        return ParseUtils.parseBoolean(getPreferences(context).getString(key, null), defValue);
    }
}
