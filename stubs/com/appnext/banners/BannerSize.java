// Stand-in for AppNext's com.appnext.banners.BannerSize.
package com.appnext.banners;

public enum BannerSize {
    BANNER, LARGE_BANNER, MEDIUM_RECTANGLE
}
