// Stand-in for AppNext's com.appnext.ads.interstitial.InterstitialConfig.
package com.appnext.ads.interstitial;

public class InterstitialConfig {
    public Boolean backButtonCanClose;
}
