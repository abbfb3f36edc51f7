/*
 * Builds Google Mobile Ads requests, loads banner ads of several sizes into a caller's ViewGroup,
 * and passes pause, resume and destroy on to whatever ad view sits at index 0 of that container.
 * Every show and load entry point leads into loadSizedBanner. It checks the static banner unit id
 * from AdConfig, sets up an AdMobBannerLoader, and reports each outcome to the caller's
 * AdLoadCallback through AdEventReporter. A loaded banner replaces the container's contents, so it
 * becomes the first child that pauseAd, resumeAd and destroyAd later inspect. The static
 * testDeviceIds list is shared by every request built from createRequestBuilder.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdLoadCallback;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class AdmSimpleRenderer {

    /**
     * Device ids added as test devices to each request built by createRequestBuilder; when the
     * list is null or empty, no test device is added.
     */
    private static List<String> testDeviceIds;

    /**
     * A new builder is created on every call, and null entries in testDeviceIds are skipped rather
     * than passed to addTestDevice.
     */
    private static AdRequest.Builder createRequestBuilder() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        if (testDeviceIds != null && testDeviceIds.size() > 0) {
            for (String testDeviceId : testDeviceIds) {
                if (testDeviceId == null) continue;
                requestBuilder.addTestDevice(testDeviceId);
            }
        }

        return requestBuilder;
    }

    public static AdRequest getAdRequest() {
        return createRequestBuilder().build();
    }

    /**
     * The base request plus the AdMob network extras bundle with npa set to "1", which AdMob
     * treats as a request for non-personalized ads.
     */
    public static AdRequest getNonPersonalizedAdRequest() {
        Bundle bundle = new Bundle();
        bundle.putString("npa", "1");
        return createRequestBuilder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .build();
    }

    /**
     * Only the first child is examined, and only the banner-style views AdView,
     * NativeExpressAdView and PublisherAdView are paused; native views or any other child are left
     * alone, and a null or empty container does nothing.
     */
    public static void pauseAd(ViewGroup container) {
        if (container != null && container.getChildCount() > 0) {
            try {
                View child = container.getChildAt(0);
                if (child instanceof AdView) {
                    ((AdView) child).pause();
                } else if (child instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) child).pause();
                } else if (child instanceof PublisherAdView) {
                    ((PublisherAdView) child).pause();
                }
            } catch (Throwable t) {
                // Any failure from pause is printed and swallowed, so lifecycle callers never
                // receive an exception from here.
                t.printStackTrace();
            }
        }
    }

    /**
     * Same rules as pauseAd: a null or empty container does nothing, only child 0 is looked at,
     * and only the three banner-style types are resumed.
     */
    public static void resumeAd(ViewGroup container) {
        if (container != null && container.getChildCount() > 0) {
            try {
                View child = container.getChildAt(0);
                if (child instanceof AdView) {
                    ((AdView) child).resume();
                } else if (child instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) child).resume();
                } else if (child instanceof PublisherAdView) {
                    ((PublisherAdView) child).resume();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Besides the three banner types, this also tears down native ad views: the ad object kept in
     * the view's tag is destroyed first, then the view itself.
     */
    public static void destroyAd(ViewGroup container) {
        if (container != null && container.getChildCount() > 0) {
            try {
                View child = container.getChildAt(0);
                if (child instanceof AdView) {
                    ((AdView) child).destroy();
                } else if (child instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) child).destroy();
                } else if (child instanceof PublisherAdView) {
                    ((PublisherAdView) child).destroy();
                } else if (child instanceof NativeAdView) {
                    NativeAdView nativeAdView = (NativeAdView) child;
                    // The loaded native ad is stored on its view under this tag key
                    Object tag = child.getTag(268435456);
                    // An app-install ad is destroyed only when its view is also a
                    // NativeAppInstallAdView; in every other case only the view is destroyed
                    // below.
                    if (tag != null && tag instanceof NativeAppInstallAd
                            && nativeAdView instanceof NativeAppInstallAdView) {
                        NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) nativeAdView;
                        NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) tag;
                        VideoController videoController = nativeAppInstallAd.getVideoController();
                        // When the ad carries video content, its media view is detached from the
                        // ad view before the ad is destroyed.
                        if (videoController != null && videoController.hasVideoContent()) {
                            nativeAppInstallAdView.setMediaView(null);
                        }
                        nativeAppInstallAd.destroy();
                    }
                    // This runs whether or not a matching ad was found in the tag.
                    nativeAdView.destroy();
                } else if (child instanceof UnifiedNativeAdView) {
                    UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) child;
                    // Same tag key as the branch above; a missing tag, or a tag of another type,
                    // skips straight to destroying the view.
                    Object tag = child.getTag(268435456);
                    if (tag != null && tag instanceof UnifiedNativeAd) {
                        UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd) tag;
                        VideoController videoController = unifiedNativeAd.getVideoController();
                        if (videoController != null && videoController.hasVideoContent()) {
                            unifiedNativeAdView.setMediaView(null);
                        }
                        unifiedNativeAd.destroy();
                    }
                    unifiedNativeAdView.destroy();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Loads a SMART_BANNER through showBanner with a null display config.
     */
    public static void loadBanner(final Context context, final ViewGroup group, final AdLoadCallback callback) {
        showBanner(context, group, null, callback);
    }

    /**
     * MEDIUM_RECTANGLE counterpart of loadBanner, also with a null config.
     */
    public static void loadRectangleBanner(final Context context, final ViewGroup group, final AdLoadCallback callback) {
        showMediumRectangle(context, group, null, callback);
    }

    public static void showBanner(final Context context, final ViewGroup group, AdDisplayConfig config, final AdLoadCallback callback) {
        loadSizedBanner(context, group, AdSize.SMART_BANNER, config, callback);
    }

    public static void showMediumRectangle(final Context context, final ViewGroup group, AdDisplayConfig config, final AdLoadCallback callback) {
        loadSizedBanner(context, group, AdSize.MEDIUM_RECTANGLE, config, callback);
    }

    public static void showLargeBanner(final Context context, final ViewGroup group, AdDisplayConfig config, final AdLoadCallback callback) {
        loadSizedBanner(context, group, AdSize.LARGE_BANNER, config, callback);
    }

    public static void showFluid(final Context context, final ViewGroup group, AdDisplayConfig config, final AdLoadCallback callback) {
        loadSizedBanner(context, group, AdSize.FLUID, config, callback);
    }

    /**
     * Results reach the callback only through AdEventReporter: reportFailure for bad input, a
     * disabled unit id, load errors or thrown exceptions; reportShown once the ad loads;
     * reportClick when the ad is opened.
     */
    public static void loadSizedBanner(final Context context, final ViewGroup group, AdSize adSize, final AdDisplayConfig config, final AdLoadCallback callback) {
        try {
            // Example: a bannerUnitId of null or "" makes isEmpty true, so a failure is reported
            // and no loader is built; group may be null here and is passed on as is.
            if (context == null || group == null || TextUtils.isEmpty(AdConfig.bannerUnitId)) {
                AdEventReporter.reportFailure(group, callback, "ADM (Banner): The Context or ViewGroup or Ad Unit Id must not be null");
                return;
            }

            // A unit id containing "unused" switches this network off
            if (StringUtils.contains(AdConfig.bannerUnitId, "unused")) {
                AdEventReporter.reportFailure(group, callback, "ADM (Banner): UnitId is not used");
                return;
            }

            // Size, unit id, params and listener are all set before loadAd, so the listener is in
            // place when the result comes back.
            final AdMobBannerLoader loader = new AdMobBannerLoader(context);
            loader.setAdSize(adSize);
            loader.setAdUnitId(AdConfig.bannerUnitId);
            loader.setAdParams(AdConfig.adParams);
            loader.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    AdView adView = loader.getAdView();
                    // When the config calls for suppression, the ad is reported as shown but never
                    // added, and the container keeps its current views and visibility.
                    if (AdSuppressionChecker.shouldSuppress(config)) {
                        AdEventReporter.reportShown(adView, group, callback);
                        return;
                    }

                    try {
                        // Clearing first leaves the new banner as the only child, at index 0,
                        // which is the child pauseAd, resumeAd and destroyAd act on.
                        group.removeAllViews();
                        group.addView(adView);
                        group.setVisibility(View.VISIBLE);
                        // If reportShown itself throws, the catch below also reports a failure for
                        // the same load.
                        AdEventReporter.reportShown(adView, group, callback);
                    } catch (Throwable throwable) {
                        AdEventReporter.reportFailure(group, callback, "ADM (Banner): " + throwable.getMessage());
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The numeric AdMob error code is turned into text by AdMobErrorMessages
                    // before it is reported.
                    AdEventReporter.reportFailure(group, callback, "ADM (Banner): " + AdMobErrorMessages.getMessage(errorCode));
                }

                @Override
                public void onAdOpened() {
                    // An ad opening its overlay is reported to the callback as a click.
                    AdEventReporter.reportClick(group, callback);
                }
            });
            // Starts the load with a request built by AdLoadOptions.createAdmRequest, not by this
            // class's getAdRequest.
            loader.loadAd(AdLoadOptions.createAdmRequest(context));
        } catch (Throwable throwable) {
            // Catches failures while the loader is set up or the load is started, and reports them
            // with the same ADM (Banner) prefix.
            AdEventReporter.reportFailure(group, callback, "ADM (Banner): " + throwable.getMessage());
        }
    }
}
