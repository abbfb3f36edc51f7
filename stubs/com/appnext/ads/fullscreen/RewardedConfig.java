// Stand-in for AppNext's com.appnext.ads.fullscreen.RewardedConfig.
package com.appnext.ads.fullscreen;

public class RewardedConfig {
    public void setShowCta(boolean showCta) {}
}
