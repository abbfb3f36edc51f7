package unnamed;

public class AdType {

    /**
     * How native slots of a Google network are drawn: OFF gives plain banners.
     */
    public enum AdMode {
        OFF,
        NATIVE,
        UNIFIED
    }
}
