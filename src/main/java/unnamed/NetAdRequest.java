/*
 * An AdRequest that also carries one size choice per ad network, plus an int limit read back
 * through the package-private getMaxSize.
 */
package unnamed;

/**
 * A request for the net display slot: the ad size per network comes with it, and with its own
 * network list it retries at most maxSize times.
 */
public class NetAdRequest extends AdRequest {

    public enum AdmSize {LARGE_BANNER, MEDIUM_RECTANGLE, FLUID, NATIVE_LARGE, NATIVE_MEDIUM, NATIVE_SMALL}

    public enum FanSize {BANNER_HEIGHT_50, BANNER_HEIGHT_90, RECTANGLE_HEIGHT_250, NATIVE_LARGE, NATIVE_MEDIUM, NATIVE_SMALL}

    public enum DfpSize {LARGE_BANNER, SMART_BANNER, MEDIUM_RECTANGLE, NATIVE_STYLE, NATIVE_LARGE, NATIVE_MEDIUM, NATIVE_SMALL}

    public enum AppnextSize {LARGE_BANNER, MEDIUM_RECTANGLE, NATIVE_LARGE, NATIVE_MEDIUM, NATIVE_SMALL}

    public enum MadSize {BANNER, NATIVE_LARGE}

    /**
     * Fields are package-private with only getters, so code in this package fills them; a field
     * left null is a network with no size set.
     */
    public static class SizeConfig {
        AdmSize admSize;
        FanSize fanSize;
        DfpSize dfpSize;
        AppnextSize appnextSize;
        MadSize madSize;

        public AdmSize getAdmSize() {
            return admSize;
        }

        public FanSize getFanSize() {
            return fanSize;
        }

        public DfpSize getDfpSize() {
            return dfpSize;
        }

        public AppnextSize getAppnextSize() {
            return appnextSize;
        }

        public MadSize getMadSize() {
            return madSize;
        }
    }

    private final SizeConfig sizeConfig;
    private final int maxSize;

    /**
     * Package-private, so only this package builds these; sizeConfig is stored as given, null
     * included, and getSizeConfig then returns null.
     */
    NetAdRequest(Builder options, SizeConfig sizeConfig, int maxSize) {
        super(options);
        this.sizeConfig = sizeConfig;
        this.maxSize = maxSize;
    }

    public SizeConfig getSizeConfig() {
        return sizeConfig;
    }

    int getMaxSize() {
        return maxSize;
    }
}
