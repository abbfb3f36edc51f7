package com.android.appsupport.internal.ads;

/**
 * The ad networks the library mediates. NONE, DEFAULT and NA stand for "no network".
 */
public enum AdNetwork {
    NONE("None"),
    DEFAULT("Default"),
    NA("N/A"),
    ADM("AdMob"),
    FAN("Facebook Audience Network"),
    DFP("DoubleClick for Publishers"),
    APPNEXT("Appnext"),
    MAD("MAD");

    private final String displayName;

    AdNetwork(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
