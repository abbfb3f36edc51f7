/*
 * Stores the request time-to-live as a long under key_request_ttl in a private preferences file. A
 * null context makes the getter return the default and the setter return false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class RequestTtlPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mad-support__preferences", Context.MODE_PRIVATE);
    }


    static long getRequestTtl(Context context, long defaultValue) {
        return context != null ? prefs(context).getLong("key_request_ttl", defaultValue) : defaultValue;
    }

    public static boolean setRequestTtl(Context context, long ttl) {
        return context != null && prefs(context).edit().putLong("key_request_ttl", ttl).commit();
    }
}
