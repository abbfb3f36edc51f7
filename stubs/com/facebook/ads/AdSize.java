// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize (banner heights).
package com.facebook.ads;

/**
 * Keeps only a package-private height, with no getHeight or getWidth as Facebook's AdSize offers.
 */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
