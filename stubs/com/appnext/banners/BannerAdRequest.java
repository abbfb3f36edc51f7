// Stand-in for AppNext's com.appnext.banners.BannerAdRequest (settings are ignored).
package com.appnext.banners;

/**
 * Setters store nothing and return this request, where AppNext's keep each setting for the load.
 */
public class BannerAdRequest {
    public BannerAdRequest setAutoPlay(boolean autoPlay) {
        return this;
    }

    public BannerAdRequest setMute(boolean mute) {
        return this;
    }

    public BannerAdRequest setCategories(String categories) {
        return this;
    }

    public BannerAdRequest setPostback(String postback) {
        return this;
    }

    public BannerAdRequest setVideoLength(String videoLength) {
        return this;
    }
}
