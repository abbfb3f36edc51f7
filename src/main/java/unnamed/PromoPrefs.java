/*
 * Stores a long promo TTL and an int rewarded bonus in the default shared preferences. With a null
 * context, reads return the default and writes do nothing. Writes use apply, so they return before
 * the value reaches disk and report no success.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Shares the default preferences with AppRequestTtlPrefs, so keys must not collide with
 * key_request_ttl.
 */
public class PromoPrefs
{
    /**
     * Returns defaultValue when the key has never been written.
     */
    public static long getPromoTtl(final Context context, final long defaultValue) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong("key_promo_ttl", defaultValue);
        }
        return defaultValue;
    }

    /**
     * After apply, reads in the same process see the new value at once, even though the disk write
     * happens later.
     */
    public static void setPromoTtl(final Context context, final long ttl) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("key_promo_ttl", ttl).apply();
        }
    }

    /**
     * getInt throws ClassCastException if the key holds a value of another type.
     */
    public static int getRewardedBonus(final Context context, final int defaultValue) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_rewarded_bonus", defaultValue);
        }
        return defaultValue;
    }

    public static void setRewardedBonus(final Context context, final int bonus) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("key_rewarded_bonus", bonus).apply();
        }
    }
}
