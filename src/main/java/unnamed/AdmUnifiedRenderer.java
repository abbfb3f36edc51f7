/*
 * Chooses between a native load and a banner fallback, then runs the native load through an
 * AdLoaderWrapper built with AdConfig.adUnitId. Load failures and opens arrive through the
 * AdListener, while a loaded ad arrives through the unified or app-install listener and goes to
 * addNativeView. That method inflates the layout into a fresh ad view, tags the view with the ad
 * and swaps it into the group. Each outcome ends in an AdEventReporter call.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdLoadCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Loads AdMob unified native ads into a container, in the display config's unified layout.
 */
public class AdmUnifiedRenderer {

    public static void showNativeSmall(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        // unified true selects config.unifiedLayout and the unified listener; dfp false picks the
        // AdMob request.
        showNative(context, group, config, callback, false, true, 0);
    }

    public static void showNativeMedium(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        showNative(context, group, config, callback, false, true, 1);
    }

    public static void showNativeLarge(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        showNative(context, group, config, callback, false, true, 2);
    }

    /**
     * Shared by the AdMob and DFP native renderers. A native ad is drawn in the layout the display
     * config gives for its format; without one the slot gets the banner of the same size instead
     * (size 0 small, 1 medium, 2 large). Every failure is reported to the callback.
     */
    static void showNative(final Context context, final ViewGroup group, final AdDisplayConfig config, final AdLoadCallback callback,
                           final boolean dfp, final boolean unified, int size) {
        // Prefix for every failure message; for example, dfp true gives "DFP (Native)".
        final String name = (dfp ? "DFP" : "ADM") + " (Native)";
        // A null config gives 0, the same as a config with no layout for this format, so both take
        // the banner path.
        int layout = config == null ? 0 : unified ? config.unifiedLayout : config.admAppInstallLayout;
        if (layout == 0) {
            if (size == 0) {
                AdmSimpleRenderer.showBanner(context, group, config, callback);
            } else if (size == 1) {
                // Size 1 maps to a large banner; size 2 and any other value reach the medium
                // rectangle below.
                AdmSimpleRenderer.showLargeBanner(context, group, config, callback);
            } else {
                AdmSimpleRenderer.showMediumRectangle(context, group, config, callback);
            }
            return;
        }

        try {
            // Native loads check AdConfig.adUnitId, not the bannerUnitId that the fallback path
            // checks.
            if (context == null || group == null || TextUtils.isEmpty(AdConfig.adUnitId)) {
                AdEventReporter.reportFailure(group, callback, name + ": The Context or ViewGroup or Ad Unit Id must not be null");
                return;
            }

            // The same "unused" switch as the banner loader, applied to the native unit id.
            if (StringUtils.contains(AdConfig.adUnitId, "unused")) {
                AdEventReporter.reportFailure(group, callback, name + ": UnitId is not used");
                return;
            }

            // Copy of layout that the listeners below can capture.
            final int adLayout = layout;
            AdLoaderWrapper.Builder builder = new AdLoaderWrapper.Builder(context, AdConfig.adUnitId)
                    .setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdEventReporter.reportFailure(group, callback, name + ": " + AdMobErrorMessages.getMessage(errorCode));
                        }

                        @Override
                        public void onAdOpened() {
                            AdEventReporter.reportClick(group, callback);
                        }
                    });
            // Only the listener for the chosen format is registered, and the view type passed to
            // addNativeView matches that format.
            if (unified) {
                builder.setUnifiedNativeAdListener(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        addNativeView(new UnifiedNativeAdView(context), adLayout, ad, group, callback, name);
                    }
                });
            } else {
                builder.setAppInstallAdListener(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        addNativeView(new NativeAppInstallAdView(context), adLayout, ad, group, callback, name);
                    }
                });
            }
            AdLoaderWrapper loader = builder.build();
            // dfp selects only the request builder; the unit id is AdConfig.adUnitId either way.
            if (dfp) {
                loader.loadAd(AdLoadOptions.createDfpRequest(context));
            } else {
                loader.loadAd(AdLoadOptions.createAdmRequest(context));
            }
        } catch (Throwable throwable) {
            AdEventReporter.reportFailure(group, callback, name + ": " + throwable.getMessage());
        }
    }

    private static void addNativeView(ViewGroup adView, int layout, Object ad, ViewGroup group, AdLoadCallback callback, String name) {
        try {
            // attachToRoot true puts the inflated layout inside adView, so adView is what gets
            // added to the group.
            LayoutInflater.from(adView.getContext()).inflate(layout, adView, true);
            // read back by AdmSimpleRenderer.destroyAd
            adView.setTag(268435456, ad);
            // Clearing first leaves the native view as child 0, the only child the pause, resume
            // and destroy helpers look at.
            group.removeAllViews();
            group.addView(adView);
            group.setVisibility(View.VISIBLE);
            // The ad object, not its view, is passed as the shown item, whereas the banner path
            // passes the AdView.
            AdEventReporter.reportShown(ad, group, callback);
        } catch (Throwable throwable) {
            // If inflation fails, the throw comes before removeAllViews, so the group keeps its
            // old children.
            AdEventReporter.reportFailure(group, callback, name + ": " + throwable.getMessage());
        }
    }
}
