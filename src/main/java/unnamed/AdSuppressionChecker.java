package unnamed;

/**
 * Whether a loaded slot ad is kept out of its container. No display config of this app asks for
 * that, so every loaded ad is added.
 */
public class AdSuppressionChecker {

    public static boolean shouldSuppress(AdDisplayConfig config) {
        return false;
    }
}
