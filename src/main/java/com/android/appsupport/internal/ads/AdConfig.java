package com.android.appsupport.internal.ads;

/**
 * Static settings of the ad module. An id that contains "unused" turns that network off.
 */
public class AdConfig {

    // Number of retries; also the loading dialog's timeout (see AdActivity.showLoadingDialog)
    public static int retryLimit = 3;

    // Timeout of the rewarded loading dialog, in milliseconds
    public static long timeoutMillis = 20000L;

    // Slots: FAN native ads manager, AdMob banner, Appnext banner and native
    public static String placementId = "fan-native";
    public static String adUnitId = "adm-native";
    public static String bannerUnitId = "adm-banner";
    public static String bannerPlacementId = "appnext-banner";
    public static String nativePlacementId = "appnext-native";

    // Interstitials
    public static String appnextPlacementId = "appnext-interstitial";
    public static String admAdUnitId = "adm-interstitial";
    public static String fanPlacementId = "fan-interstitial";
    public static String dfpAdUnitId = "dfp-interstitial";

    // Rewarded videos
    public static String ADM_UNIT_ID = "adm-rewarded";
    public static String FAN_PLACEMENT_ID = "fan-rewarded";
    public static String DFP_UNIT_ID = "dfp-rewarded";
    public static String APPNEXT_PLACEMENT_ID = "appnext-rewarded";
    public static String DEFAULT_TAG = "default";

    public static boolean interstitialMuted = true;

    // Extra parameters handed to every network request
    public static Object adParams;

    public static int BACK_ACTION_CODE = 1;

    public static String PRIVACY_POLICY_URL = "https://www.google.com/policies/privacy/";
}
