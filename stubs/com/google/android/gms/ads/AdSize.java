// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (the sizes the app names).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);
    public static final AdSize LARGE_BANNER = new AdSize(100);
    public static final AdSize FLUID = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
