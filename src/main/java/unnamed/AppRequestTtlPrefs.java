/*
 * Reads and writes the request TTL that JsonLoader compares cache age against, stored as one long
 * in the default shared preferences; a null context gives the default or false.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppRequestTtlPrefs
{
    public static long getRequestTtl(final Context context, final long defaultValue) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong("key_request_ttl", defaultValue);
        }
        return defaultValue;
    }

    public static boolean setRequestTtl(final Context context, final long ttl) {
        // commit writes synchronously and its result is returned, so callers can tell whether the
        // value was stored.
        return context != null && PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("key_request_ttl", ttl).commit();
    }
}
