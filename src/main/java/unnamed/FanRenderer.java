/*
 * Shows Facebook Audience Network ads in a caller's container. Each public method picks an AdSize,
 * and for native slots whether to use a native banner, then passes it to showSizedBanner or
 * showNative. Both of those check the shared AdConfig placement first. They then attach a listener
 * that, on load, replaces the container's children with the ad view and reports it shown, while
 * clicks and errors go through AdEventReporter. Every failure, whether a listener error, a
 * rejected placement or an exception, ends in reportFailure with a name prefix.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdLoadCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAdListener;

/**
 * Loads Facebook Audience Network banners and native ads into a container, in the pattern of
 * AdmSimpleRenderer.loadSizedBanner.
 */
public class FanRenderer {

    /**
     * Identical to showBannerHeight50: the plain banner slot maps to the 50 height size.
     */
    public static void showBanner(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        showSizedBanner(context, group, AdSize.BANNER_HEIGHT_50, config, callback);
    }

    public static void showBannerHeight50(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        showSizedBanner(context, group, AdSize.BANNER_HEIGHT_50, config, callback);
    }

    public static void showBannerHeight90(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        showSizedBanner(context, group, AdSize.BANNER_HEIGHT_90, config, callback);
    }

    public static void showRectangleHeight250(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        showSizedBanner(context, group, AdSize.RECTANGLE_HEIGHT_250, config, callback);
    }

    /**
     * Large native slots use a full native ad and fall back to the 250 rectangle banner when no
     * FAN layout is configured.
     */
    public static void showNativeLarge(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        showNative(context, group, AdSize.RECTANGLE_HEIGHT_250, false, config, callback);
    }

    public static void showNativeMedium(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        showNative(context, group, AdSize.BANNER_HEIGHT_90, false, config, callback);
    }

    /**
     * Only the small slot uses a native banner ad, with the 50 height banner as its fallback.
     */
    public static void showNativeSmall(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        showNative(context, group, AdSize.BANNER_HEIGHT_50, true, config, callback);
    }

    /**
     * Returns false after reporting the failure, and callers must stop there. The placement comes
     * from the static AdConfig rather than from the display config, so every FAN slot shares one
     * id. An id containing "unused" anywhere, for example "banner_unused_1", is treated as not
     * used and rejected.
     */
    private static boolean checkPlacement(Context context, ViewGroup group, AdLoadCallback callback, String name) {
        if (context == null || group == null || TextUtils.isEmpty(AdConfig.placementId)) {
            AdEventReporter.reportFailure(group, callback, name + ": The Context or ViewGroup or Placement Id must not be null");
            return false;
        }
        if (StringUtils.contains(AdConfig.placementId, "unused")) {
            AdEventReporter.reportFailure(group, callback, name + ": Placement Id is not used");
            return false;
        }
        return true;
    }

    /**
     * Clears the container first so only the new ad remains, makes it visible, then reports it
     * shown; any exception while attaching becomes a failure report instead.
     */
    private static void addAdView(View adView, ViewGroup group, Object ad, AdLoadCallback callback, String name) {
        try {
            group.removeAllViews();
            group.addView(adView);
            group.setVisibility(View.VISIBLE);
            AdEventReporter.reportShown(ad, group, callback);
        } catch (Throwable throwable) {
            AdEventReporter.reportFailure(group, callback, name + ": " + throwable.getMessage());
        }
    }

    private static void showSizedBanner(final Context context, final ViewGroup group, AdSize adSize, AdDisplayConfig config, final AdLoadCallback callback) {
        final String name = "FAN (Banner)";
        try {
            // When the placement check fails, this returns before any ad object is created.
            if (!checkPlacement(context, group, callback, name)) return;

            // AdConfig.adParams is applied to banners; the native ads created below are given no
            // params.
            final FacebookBannerAd bannerAd = new FacebookBannerAd(context, AdConfig.placementId, adSize);
            bannerAd.setAdParams(AdConfig.adParams);
            // The callbacks arrive after this method returns, which is why group, callback and
            // name are final and captured.
            bannerAd.setListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    AdEventReporter.reportFailure(group, callback, name + ": " + (adError != null ? adError.getErrorMessage() : "null message"));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The attached view comes from bannerAd; the callback's Ad is passed on only
                    // for the shown report.
                    addAdView(bannerAd.getAdView(), group, ad, callback, name);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdEventReporter.reportClick(group, callback);
                }

                // Impressions are ignored; only load, click and error events reach the callback.
                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Exceptions thrown synchronously by setup or loadAd are caught below, while later
            // load errors arrive through onError.
            bannerAd.loadAd();
        } catch (Throwable throwable) {
            AdEventReporter.reportFailure(group, callback, name + ": " + throwable.getMessage());
        }
    }

    /**
     * A native ad is drawn in the display config's FAN layout; without one the slot gets the banner
     * of the same size instead.
     */
    private static void showNative(final Context context, final ViewGroup group, AdSize bannerSize, boolean nativeBanner,
                                   AdDisplayConfig config, final AdLoadCallback callback) {
        // A missing config and a fanLayout of 0 both mean there is no native layout. For example,
        // showNativeMedium then shows a 90 height banner under the banner name prefix.
        final int layout = config != null ? config.fanLayout : 0;
        if (layout == 0) {
            showSizedBanner(context, group, bannerSize, config, callback);
            return;
        }

        final String name = "FAN (Native)";
        try {
            if (!checkPlacement(context, group, callback, name)) return;

            // This one listener serves both native ad kinds created below.
            NativeAdListener listener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdEventReporter.reportFailure(group, callback, name + ": " + (adError != null ? adError.getErrorMessage() : "null message"));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A new FrameLayout wrapper is inflated from the layout resource on each load
                    // and handed to addAdView.
                    FrameLayout adView = new FrameLayout(context);
                    LayoutInflater.from(context).inflate(layout, adView, true);
                    addAdView(adView, group, ad, callback, name);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdEventReporter.reportClick(group, callback);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            // The flag is true only when called from showNativeSmall.
            if (nativeBanner) {
                FacebookNativeBannerAd nativeBannerAd = new FacebookNativeBannerAd(context, AdConfig.placementId);
                nativeBannerAd.setListener(listener);
                nativeBannerAd.loadAd();
            } else {
                FacebookNativeAd nativeAd = new FacebookNativeAd(context, AdConfig.placementId);
                nativeAd.setListener(listener);
                nativeAd.loadAd();
            }
        } catch (Throwable throwable) {
            AdEventReporter.reportFailure(group, callback, name + ": " + throwable.getMessage());
        }
    }
}
