package unnamed;

import android.content.Context;

/**
 * Says whether ads may be requested at all (never for premium users) and how the Google networks
 * draw native slots: the primary flag turns AdMob natives on, the secondary flag DFP natives.
 */
public class InvalidRequestChecker {

    private static boolean primaryEnabled = true;
    private static boolean secondaryEnabled;

    public static boolean isBlocked(Context context) {
        return context == null || NetworkChecker.isPremium(context);
    }

    public static void setPrimaryEnabled(Context context, boolean enabled) {
        primaryEnabled = enabled;
    }

    public static void setSecondaryEnabled(Context context, boolean enabled) {
        secondaryEnabled = enabled;
    }

    public static boolean isAdmMode(AdType.AdMode mode) {
        return (primaryEnabled ? AdType.AdMode.UNIFIED : AdType.AdMode.OFF) == mode;
    }

    public static boolean isDfpMode(AdType.AdMode mode) {
        return (secondaryEnabled ? AdType.AdMode.UNIFIED : AdType.AdMode.OFF) == mode;
    }
}
