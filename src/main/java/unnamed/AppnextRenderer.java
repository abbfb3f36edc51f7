/*
 * Shows Appnext banner and native ads inside a caller's ViewGroup and reports each outcome to an
 * AdLoadCallback through AdEventReporter. Banner entry points pass a BannerSize to
 * loadAppNextSizedBanner, and native entry points pass a size to loadAppNextNative. Both read
 * their placement id and params from static AdConfig fields, and both treat an empty id, or one
 * containing "unused", as a failure. A loaded native ad is inflated from a layout picked by
 * resolveSizeRange or resolveSize, filled in by bindNativeAd or bindNativeAdWithRating, and then
 * replaces the container's contents. Both binders store the ad on its view under an integer tag
 * key.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdLoadCallback;
import com.landaria.videoeditor.videotomp3.R;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdView;

import java.util.Arrays;

public class AppnextRenderer {

    /**
     * The three banner show methods differ only in the BannerSize they pass on; this one uses the
     * standard BANNER size.
     */
    public static void showBanner(final Context context, final ViewGroup group, AdDisplayConfig config, final AdLoadCallback callback) {
        loadAppNextSizedBanner(context, group, BannerSize.BANNER, config, callback);
    }

    public static void showLargeBanner(final Context context, final ViewGroup group, AdDisplayConfig config, final AdLoadCallback callback) {
        loadAppNextSizedBanner(context, group, BannerSize.LARGE_BANNER, config, callback);
    }

    public static void showMediumRectangle(final Context context, final ViewGroup group, AdDisplayConfig config, final AdLoadCallback callback) {
        loadAppNextSizedBanner(context, group, BannerSize.MEDIUM_RECTANGLE, config, callback);
    }

    /**
     * Validates input, builds a BannerAdWrapper, attaches a listener and loads. Bad input, a
     * disabled placement, load errors and thrown exceptions all end in reportFailure.
     */
    public static void loadAppNextSizedBanner(final Context context, final ViewGroup group, final BannerSize bannerSize, final AdDisplayConfig config, final AdLoadCallback callback) {
        try {
            // Example: a bannerPlacementId of "" fails here, while "x_unused" passes this check
            // but fails the next one.
            if (context == null || group == null || TextUtils.isEmpty(AdConfig.bannerPlacementId)) {
                AdEventReporter.reportFailure(group, callback, "APPNEXT (Banner): The Context or ViewGroup or Placement Id must not be null");
                return;
            }

            // A placement id containing "unused" switches this network off
            if (StringUtils.contains(AdConfig.bannerPlacementId, "unused")) {
                AdEventReporter.reportFailure(group, callback, "APPNEXT (Banner): Placement Id is not used");
                return;
            }

            // The placement id goes to the constructor; size, params and listener are all set
            // before loadAd, so the listener is attached when the result arrives.
            final BannerAdWrapper wrapper = new BannerAdWrapper(context, AdConfig.bannerPlacementId);
            wrapper.setBannerSize(bannerSize);
            wrapper.setAdParams(AdConfig.adParams);
            wrapper.setListener(new BannerListener() {
                @Override
                public void onAdLoaded(String placementId) {
                    BannerView bannerView = wrapper.getBannerView();
                    // A suppressed display still counts as shown, but the container is left
                    // untouched.
                    if (AdSuppressionChecker.shouldSuppress(config)) {
                        AdEventReporter.reportShown(bannerView, group, callback);
                        return;
                    }

                    try {
                        // Clearing first makes the new banner the container's only child.
                        group.removeAllViews();
                        group.addView(bannerView);
                        group.setVisibility(View.VISIBLE);
                        AdEventReporter.reportShown(bannerView, group, callback);
                    } catch (Throwable throwable) {
                        AdEventReporter.reportFailure(group, callback, "APPNEXT (Banner): " + throwable.getMessage());
                    }
                }

                @Override
                // Called if an Ad request has failed.
                public void onError(AppnextError error) {
                    // A null error still produces a failure, with the fixed text "null message"
                    // after the prefix.
                    AdEventReporter.reportFailure(group, callback, error != null ? "APPNEXT (Banner): " + error.getErrorMessage() : "APPNEXT (Banner): null message");
                }

                @Override
                public void onAdClicked() {
                    // Clicks are passed on with only the group and callback, without the placement
                    // id or the view.
                    AdEventReporter.reportClick(group, callback);
                }
            });
            wrapper.loadAd();
        } catch (Throwable throwable) {
            AdEventReporter.reportFailure(group, callback, "APPNEXT (Banner): " + throwable.getMessage());
        }
    }

    /**
     * Large natives get their own pair of layouts and the binder that also sets up a MediaView.
     */
    public static void showNativeLarge(final Context context, final ViewGroup group, final AdDisplayConfig config, final AdLoadCallback callback) {
        loadAppNextNative(context, group, AppNextNativeSize.NATIVE_LARGE, config, callback);
    }

    /**
     * Medium natives use the medium layout and show the parsed store rating.
     */
    public static void showNativeMedium(final Context context, final ViewGroup group, final AdDisplayConfig config, final AdLoadCallback callback) {
        loadAppNextNative(context, group, AppNextNativeSize.NATIVE_MEDIUM, config, callback);
    }

    /**
     * Small natives share the medium layout; they differ from medium only in that the rating is
     * set to 0.0F.
     */
    public static void showNativeSmall(final Context context, final ViewGroup group, final AdDisplayConfig config, final AdLoadCallback callback) {
        loadAppNextNative(context, group, AppNextNativeSize.NATIVE_SMALL, config, callback);
    }

    /**
     * All view work happens in onAdLoaded. Every failure, whether validation, a missing inflater,
     * an inflate or bind exception, or an Appnext error, is reported through reportFailure with
     * the APPNEXT (Native) prefix.
     */
    private static void loadAppNextNative(final Context context, final ViewGroup group, final AppNextNativeSize nativeSize, final AdDisplayConfig config, final AdLoadCallback callback) {
        try {
            if (context == null || group == null || TextUtils.isEmpty(AdConfig.nativePlacementId)) {
                AdEventReporter.reportFailure(group, callback, "APPNEXT (Native): The Context or ViewGroup or Placement Id must not be null and empty");
                return;
            }

            // The same "unused" switch as the banner path, here applied to nativePlacementId.
            if (StringUtils.contains(AdConfig.nativePlacementId, "unused")) {
                AdEventReporter.reportFailure(group, callback, "APPNEXT (Native): Placement Id is not used");
                return;
            }

            final NativeAdWrapper nativeAdWrapper = new NativeAdWrapper(context, AdConfig.nativePlacementId);
            nativeAdWrapper.setAdParams(AdConfig.adParams);
            nativeAdWrapper.setListener(new NativeAdListener() {

                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    // When display is suppressed, the ad is reported as shown, no layout is
                    // inflated and nothing is added to the group.
                    if (AdSuppressionChecker.shouldSuppress(config)) {
                        AdEventReporter.reportShown(nativeAd, group, callback);
                        return;
                    }

                    try {
                        // The inflater comes from the context captured when the load began, not
                        // from the group.
                        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (layoutInflater == null) {
                            AdEventReporter.reportFailure(group, callback, "APPNEXT (Native): LayoutInflater must not be null for AppNextNativeAd");
                            return;
                        }

                        NativeAdView adView;
                        // Example: NATIVE_LARGE with a null config inflates
                        // ap_ad_appnext_native_large, because resolveSizeRange falls back to its
                        // first id; with an AdConfigBuilder, a non-zero result from chooseLayout
                        // is used instead.
                        if (nativeSize == AppNextNativeSize.NATIVE_LARGE) {
                            // Inflated with group as the parent for layout params but not attached
                            // to it. The cast requires the layout root to be an Appnext
                            // NativeAdView; a ClassCastException reaches the catch below and is
                            // reported as a failure.
                            adView = (NativeAdView) layoutInflater.inflate(resolveSizeRange(config, R.layout.ap_ad_appnext_native_large, R.layout.ap_ad_appnext_native_large_horizontal), group, false);
                            bindNativeAd(nativeAd, adView, config);
                        } else {
                            adView = (NativeAdView) layoutInflater.inflate(resolveSize(config, R.layout.ap_ad_appnext_native_medium), group, false);
                            // NATIVE_MEDIUM passes true to show the parsed store rating;
                            // NATIVE_SMALL passes false, so the rating bar gets 0.0F.
                            bindNativeAdWithRating(nativeAd, adView, nativeSize == AppNextNativeSize.NATIVE_MEDIUM, config);
                        }

                        // The container is cleared only after binding succeeds, so an exception
                        // while binding leaves its old content in place.
                        group.removeAllViews();
                        group.addView(adView);
                        group.setVisibility(View.VISIBLE);

                        // The NativeAd object, not the inflated view, is passed on as the shown
                        // ad.
                        AdEventReporter.reportShown(nativeAd, group, callback);
                    } catch (Throwable throwable) {
                        AdEventReporter.reportFailure(group, callback, "APPNEXT (Native): " + throwable.getMessage());
                    }
                }

                @Override
                public void onError(NativeAd nativeAd, AppnextError error) {
                    // As with banners, a null error still yields a failure with the fixed "null
                    // message" text.
                    AdEventReporter.reportFailure(group, callback, error != null ? "APPNEXT (Native): " + error.getErrorMessage() : "APPNEXT (Native): null message");
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    AdEventReporter.reportClick(group, callback);
                }

            });
            // Nothing is shown until onAdLoaded runs; exceptions thrown while setting up or
            // starting the load are caught below.
            nativeAdWrapper.loadAd();
        } catch (Throwable throwable) {
            AdEventReporter.reportFailure(group, callback, "APPNEXT (Native): " + throwable.getMessage());
        }
    }

    /**
     * Fills the large layout. The icon is downloaded into its ImageView, the media view is handed
     * to the ad, and text and rating go through ViewBinder. Title, icon, media and call-to-action
     * are registered as clickable, while the sponsored label, social context and rating are not.
     */
    public static void bindNativeAd(NativeAd nativeAd, NativeAdView adView, AdDisplayConfig config) {
        TextView adTitleView = adView.findViewById(R.id.native_ad_title);
        ImageView adIconView = adView.findViewById(R.id.native_ad_icon);
        MediaView adMediaView = adView.findViewById(R.id.native_ad_media);
        RatingBar adRatingBar = adView.findViewById(R.id.native_ad_stars);
        TextView adSponsoredLabelView = adView.findViewById(R.id.native_ad_sponsored_label);
        TextView adSocialContextView = adView.findViewById(R.id.native_ad_social_context);
        TextView adCallToActionView = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAd.downloadAndDisplayImage(adIconView, nativeAd.getIconURL());
        nativeAd.setMediaView(adMediaView);

        ViewBinder.bindText(adTitleView, nativeAd.getAdTitle());
        // The store rating arrives as a string and is parsed by ParseUtils.parseFloat, which is
        // given 4.0F as its second argument.
        ViewBinder.bindRating(adRatingBar, ParseUtils.parseFloat(nativeAd.getStoreRating(), 4.0F));
        ViewBinder.bindText(adSocialContextView, nativeAd.getAdDescription());
        ViewBinder.bindText(adCallToActionView, nativeAd.getCTAText());
        ViewBinder.bindMedia(config, adMediaView);
        // The three nulls fill view slots that this layout does not supply.
        ViewBinder.bindViews(config, adView, adIconView, adTitleView, adSponsoredLabelView, null, null, null, adSocialContextView, adCallToActionView);

        nativeAd.registerClickableViews(Arrays.asList(new View[]{adTitleView, adIconView, adMediaView, adCallToActionView}));
        // The tag set after this uses the same integer key that AdmSimpleRenderer.destroyAd reads
        // an ad from.
        nativeAd.setNativeAdView(adView);

        // Keep the ad on its view so it can be found again later
        adView.setTag(268435456, nativeAd);
    }

    /**
     * Used for the medium and small layouts, which bind no MediaView, so only title, icon and
     * call-to-action are registered as clickable.
     */
    public static void bindNativeAdWithRating(NativeAd nativeAd, NativeAdView adView, boolean showRating, AdDisplayConfig config) {
        TextView adTitleView = adView.findViewById(R.id.native_ad_title);
        ImageView adIconView = adView.findViewById(R.id.native_ad_icon);
        TextView adSponsoredLabelView = adView.findViewById(R.id.native_ad_sponsored_label);
        RatingBar adRatingBar = adView.findViewById(R.id.native_ad_stars);
        TextView adSocialContextView = adView.findViewById(R.id.native_ad_social_context);
        TextView adCallToActionView = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAd.downloadAndDisplayImage(adIconView, nativeAd.getIconURL());

        ViewBinder.bindText(adTitleView, nativeAd.getAdTitle());
        // Example: with showRating false, the store rating is not parsed at all and 0.0F is bound
        // to the rating bar.
        ViewBinder.bindRating(adRatingBar, showRating ? ParseUtils.parseFloat(nativeAd.getStoreRating(), 4.0F) : 0.0F);
        ViewBinder.bindText(adSocialContextView, nativeAd.getAdDescription());
        ViewBinder.bindText(adCallToActionView, nativeAd.getCTAText());
        nativeAd.registerClickableViews(Arrays.asList(new View[]{adTitleView, adIconView, adCallToActionView}));
        // Unlike bindNativeAd, clickable views are registered before bindViews runs, and bindMedia
        // is not called.
        ViewBinder.bindViews(config, adView, adIconView, adTitleView, adSponsoredLabelView, null, null, null, adSocialContextView, adCallToActionView);

        nativeAd.setNativeAdView(adView);

        // Stores the ad on its view under the same key that bindNativeAd uses.
        adView.setTag(268435456, nativeAd);
    }

    /**
     * Single-layout form: the builder sees the same id as both choices, so the result is layout
     * unless the builder returns some other non-zero id.
     */
    public static int resolveSize(AdDisplayConfig config, int layout) {
        return resolveSizeRange(config, layout, layout);
    }

    /**
     * Picks a layout id. Only an AdConfigBuilder can choose; any other config, including null,
     * yields layout. For example, a null config with (native_large, native_large_horizontal)
     * returns native_large.
     */
    public static int resolveSizeRange(AdDisplayConfig config, int layout, int horizontalLayout) {
        int sizeRes = 0;

        if (config instanceof AdConfigBuilder) {
            AdConfigBuilder adConfigBuilder = (AdConfigBuilder) config;
            // The builder receives both candidate ids, and any non-zero value it returns is used
            // as is, even one that matches neither candidate.
            sizeRes = adConfigBuilder.chooseLayout(layout, horizontalLayout);
        }

        // 0 is never a valid resource id, so a builder result of 0 means "no choice" and falls
        // back to layout.
        if (sizeRes == 0) {
            return layout;
        } else {
            return sizeRes;
        }
    }
}
