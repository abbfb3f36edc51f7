/*
 * Extends the library's option picker so that an ad fills a container when the screen opens, and a
 * picked file is returned only through an ad-dismiss callback. onCreate builds adConfig and passes
 * it with adCallback to showAdWithListeners. When an ad loads, the callback may swap the
 * container's content for a promo app view taken from the app config. bindPromoViews reads
 * adConfig, so onCreate must set it before any load callback runs.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.appsupport.internal.ads.AdLoadCallback;
import com.android.libary.mediapicker.activity.OptionPickerActivity;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AppConfig;
import com.landaria.videoeditor.videotomp3.model.PromoApp;

import java.io.File;

import unnamed.AdConfigBuilder;
import unnamed.AdDisplayConfig;
import unnamed.ActivityStateUtil;
import unnamed.DimenUtils;
import unnamed.NetworkChecker;
import unnamed.PackageUtils;
import unnamed.StringUtils;
import unnamed.ViewBinder;

public class CustomOptionPickerActivity extends OptionPickerActivity {
    /**
     * Null until onCreate builds it, and read again when a promo view is bound.
     */
    private AdDisplayConfig adConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each ad network gets its own layout, and the MoPub secondary slot reuses the primary
        // medium layout.
        adConfig = new AdConfigBuilder()
                .setRadius(DimenUtils.dpToPx(this, 40.0F))
                .setAdmAppInstallLayout(R.layout.custom_ap_ad_adm_app_install_medium)
                .setAdmContentLayout(R.layout.custom_ap_ad_adm_content_medium)
                .setUnifiedLayout(R.layout.custom_ap_ad_unified_medium)
                .setFanLayout(R.layout.custom_ap_ad_fan_native_banner)
                .setInmobiLayout(R.layout.custom_ap_ad_inmobi_native_medium)
                .setMopubLayout(R.layout.custom_ap_ad_mopub_native_medium)
                .setMopubSecondaryLayout(R.layout.custom_ap_ad_mopub_native_medium)
                .setStartappLayout(R.layout.custom_ap_ad_startapp_native_medium)
                .setAppnextLayout(R.layout.custom_ap_ad_appnext_native_medium)
                .setBackground(R.drawable.ic_shape_background_ad_view);

        showAdWithListeners(R.id.ap_ad_container, adConfig, adCallback);
    }

    @Override
    protected void onAdClosed() {
        // Closing the ad ends the picker with RESULT_CANCELED, so no file is returned on that
        // path.
        finishPicker(RESULT_CANCELED);
    }

    @Override
    protected void returnFile(File file) {
        // In this override the file reaches the caller only from inside this dismiss callback, so
        // the ad step always comes before the result.
        showAdOrRunAfter(new AdDismissCallback() {
            @Override
            public void onAdDismissed() {
                // The file is returned only after the ad is dismissed. Calling super here skips this
                // override, so the ad is not shown a second time.
                CustomOptionPickerActivity.super.returnFile(file);
            }
        }, getInterstitialChance(50, 5));
    }

    /**
     * Field initializers run when the object is built, before onCreate, so this callback is
     * already non-null when showAdWithListeners receives it.
     */
    private AdLoadCallback adCallback = new AdLoadCallback() {
        @Override
        public void onLoad(ViewGroup container, String adType) {
            // adType is not checked, so every successful load tries to replace the ad with a
            // promo.
            loadPromo(container);
        }
    };

    // Fills the ad container with the in-house promo app, if one is configured.
    private void loadPromo(ViewGroup container) {
        // Any Throwable from the config lookup or from inflation is swallowed, and the container
        // then keeps whatever ad it already shows.
        try {
            if (!ActivityStateUtil.isFinishingOrDestroyed(this) && !NetworkChecker.isPremium(this)) {
                // A null config leaves the container untouched.
                AppConfig config = MenuActivity.getConfig(this, true);
                if (config != null) {
                    inflatePromo(container, config.getPromoView());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void inflatePromo(ViewGroup container, final PromoApp promo) {
        // The promo must be non-null, enabled and have a non-empty key, or the loaded ad stays in
        // place.
        if (promo == null || !promo.isEnabled() || StringUtils.isEmpty(promo.getKey())) return;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (container != null && inflater != null) {
            // Inflating with attachToRoot false builds the layout with the container's layout
            // params without adding it yet. The views are bound first, and then removeAllViews
            // swaps out the ad view.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_promo_app_tiny, container, false);
            bindPromoViews(promo, layout);
            container.removeAllViews();
            container.addView(layout);
        }
    }

    private void bindPromoViews(final PromoApp promo, ViewGroup layout) {
        TextView nativeAdTitle = layout.findViewById(R.id.native_ad_title);
        ImageView nativeAdIcon = layout.findViewById(R.id.native_ad_icon);
        TextView nativeAdSocialContext = layout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdCallToAction = layout.findViewById(R.id.native_ad_call_to_action);

        // The icon loads through a request manager built on the application context rather than
        // the activity.
        MediaGlide.getRequestManager(getApplicationContext())
                .asDrawable()
                .load(promo.getIconUrl())
                .into(nativeAdIcon);
        ViewBinder.bindText(nativeAdTitle, promo.getTitle());
        ViewBinder.bindText(nativeAdSocialContext, StringUtils.nullToEmpty(promo.getDescription()));
        // The label follows the same launchability test as openPromo, so "open" appears only when
        // a tap would launch the app.
        ViewBinder.bindText(nativeAdCallToAction, getString(PackageUtils.canLaunchPackage(getApplicationContext(), promo.getPackageName()) ? R.string.dialog_button_open : R.string.dialog_button_install));
        // Only the layout and icon are passed, with every other view slot null.
        ViewBinder.bindViews(adConfig, layout, nativeAdIcon, null, null, null, null, null, null, null);

        View.OnClickListener promoClick = v -> {
            int id = v.getId();
            // The id check limits the click to the three views registered below.
            if (id == R.id.native_ad_call_to_action || id == R.id.native_ad_icon || id == R.id.native_ad_title) {
                CustomOptionPickerActivity.this.openPromo(promo);
            }
        };
        nativeAdTitle.setOnClickListener(promoClick);
        nativeAdIcon.setOnClickListener(promoClick);
        nativeAdCallToAction.setOnClickListener(promoClick);
    }

    // Launches the promoted app when installed, otherwise opens its link.
    private void openPromo(PromoApp promo) {
        // An empty package name does nothing, and the link is not opened either.
        if (promo != null && !StringUtils.isEmpty(promo.getPackageName())) {
            if (PackageUtils.canLaunchPackage(this, promo.getPackageName())) {
                PackageUtils.launchApp(this, promo.getPackageName());
            } else {
                openLink(promo.getLink());
            }
        }
    }
}
