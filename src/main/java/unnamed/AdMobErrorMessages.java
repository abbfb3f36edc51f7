package unnamed;

/**
 * Text of the AdMob error codes, and of the module's own 9001 (timeout) and 9002 (no id).
 */
public class AdMobErrorMessages {

    public static String getMessage(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Internal error";
            case 1:
                return "Invalid request";
            case 2:
                return "Network error";
            case 3:
                return "No fill";
            case 9001:
                return "Ad request timed out";
            case 9002:
                return "Ad unit id cannot be empty";
            default:
                return "Unknown error: " + errorCode;
        }
    }
}
