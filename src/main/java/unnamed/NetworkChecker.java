package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The premium flag: one persisted boolean. Only a purchase sets it (InAppBillingActivity);
 * MyApplication clears it for installs from outside the Play Store.
 */
public class NetworkChecker {

    private static final String KEY_PREMIUM = "premium";

    public static boolean isPremium(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREMIUM, false);
    }

    public static void setPremium(Context context, boolean premium) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }
}
