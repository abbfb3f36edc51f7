/*
 * Adds ads to the library media picker. On creation a native ad is requested for ap_ad_container,
 * and if it fails the container is filled with a promoted-app tile built from the config returned
 * by MenuActivity.getConfig. A picked selection first goes through showAdOrRunAfter, so the base
 * picker handles the files only from the dismissal callback. The tile's title, icon and button
 * open the promoted app when it can be launched, and its link otherwise.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.appsupport.internal.ads.AdLoadCallback;
import com.android.libary.mediapicker.activity.MediaPickerActivity;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AppConfig;
import com.landaria.videoeditor.videotomp3.model.PromoApp;

import java.util.ArrayList;

import unnamed.AdConfigBuilder;
import unnamed.ActivityStateUtil;
import unnamed.NetworkChecker;
import unnamed.PackageUtils;
import unnamed.StringUtils;
import unnamed.ViewBinder;

public class CustomMediaPickerActivity extends MediaPickerActivity {

    /**
     * Only the failure callback is overridden. It puts the promo tile into the container the ad
     * failed to fill.
     */
    private AdLoadCallback adListener = new AdLoadCallback() {
        @Override
        public void onAdFailed(ViewGroup viewGroup, String message) {
            showPromoAd(viewGroup);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies one layout per supported ad network plus a shared background. A failed load
        // reaches adListener.
        showAdWithListeners(R.id.ap_ad_container, new AdConfigBuilder()
                .setAdmAppInstallLayout(R.layout.custom_ap_ad_adm_app_install_medium)
                .setAdmContentLayout(R.layout.custom_ap_ad_adm_content_medium)
                .setUnifiedLayout(R.layout.custom_ap_ad_unified_medium)
                .setFanLayout(R.layout.custom_ap_ad_fan_native_banner)
                .setAppnextLayout(R.layout.custom_ap_ad_appnext_native_medium)
                .setInmobiLayout(R.layout.custom_ap_ad_inmobi_native_medium)
                .setMopubLayout(R.layout.custom_ap_ad_mopub_native_medium)
                .setMopubSecondaryLayout(R.layout.custom_ap_ad_mopub_native_medium)
                .setStartappLayout(R.layout.custom_ap_ad_startapp_native_medium)
                .setBackground(R.drawable.ic_shape_background_ad_view), adListener);
    }

    @Override
    protected void loadAds() {
        // Ad loading here consists of preloadAds().
        preloadAds();
    }

    @Override
    protected void onMediaPicked(final ArrayList<String> files, final boolean compress) {
        // The base onMediaPicked is deferred into onAdDismissed, so the picked files and the
        // compress flag are handed on only after the ad step finishes.
        showAdOrRunAfter(new AdDismissCallback() {
            @Override
            public void onAdDismissed() {
                CustomMediaPickerActivity.super.onMediaPicked(files, compress);
            }
        }, getInterstitialChance(50, 5));
    }

    private void showPromoAd(ViewGroup viewGroup) {
        try {
            // The promo is shown only while the activity is alive and the user is not premium.
            // Any error leaves the container unchanged.
            if (!ActivityStateUtil.isFinishingOrDestroyed(CustomMediaPickerActivity.this) && !NetworkChecker.isPremium(CustomMediaPickerActivity.this)) {
                AppConfig config = MenuActivity.getConfig(this, true);
                if (config != null) {
                    inflatePromo(viewGroup, config.getPromoView());
                }
            }
        } catch (Throwable e) {}
    }

    private void inflatePromo(ViewGroup viewGroup, PromoApp promoApp) {
        // A promo is shown only if it exists, is enabled and has a non-empty id.
        if (promoApp != null && promoApp.isEnabled() && !StringUtils.isEmpty(promoApp.getId())) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (viewGroup != null && inflater != null) {
                // The tile is inflated against viewGroup to get layout parameters but not attached
                // to it. The container's old children, such as the failed ad view, are removed
                // before the tile is added.
                @SuppressLint("InflateParams") ViewGroup adGroup = (ViewGroup) inflater.inflate(R.layout.layout_promo_app_tiny, viewGroup, false);
                bindPromo(promoApp, adGroup);
                viewGroup.removeAllViews();
                viewGroup.addView(adGroup);
            }
        }
    }

    private void bindPromo(final PromoApp promoApp, ViewGroup adGroup) {
        TextView adCaption = adGroup.findViewById(R.id.native_ad_title);
        ImageView adImage = adGroup.findViewById(R.id.native_ad_icon);
        TextView adBody = adGroup.findViewById(R.id.native_ad_social_context);
        TextView adCall = adGroup.findViewById(R.id.native_ad_call_to_action);

        // The icon is loaded into adImage through the Glide request manager. The button reads
        // "open" when the package can be launched and "install" otherwise.
        MediaGlide.getRequestManager(getApplicationContext()).asDrawable().load(promoApp.getIconUrl())
                .into(adImage);
        ViewBinder.bindText(adCaption, promoApp.getTitle());
        ViewBinder.bindText(adBody, StringUtils.toHtml(promoApp.getDescription()));
        ViewBinder.bindText(adCall, getString(PackageUtils.canLaunchPackage(getApplicationContext(), promoApp.getPackageName())
                ? R.string.dialog_button_open : R.string.dialog_button_install));

        // The body text gets no listener, so only the title, icon and button react to taps.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == R.id.native_ad_call_to_action || id == R.id.native_ad_icon
                        || id == R.id.native_ad_title) {
                    openPromo(promoApp);
                }
            }
        };

        adCaption.setOnClickListener(onClickListener);
        adImage.setOnClickListener(onClickListener);
        adCall.setOnClickListener(onClickListener);
    }

    private void openPromo(PromoApp promoApp) {
        // A launchable package is opened directly; otherwise the promo's link is opened. Nothing
        // happens without a package name.
        if (promoApp != null && !StringUtils.isEmpty(promoApp.getPackageName())) {
            if (PackageUtils.canLaunchPackage(this, promoApp.getPackageName())) {
                PackageUtils.launchApp(this, promoApp.getPackageName());
            } else {
                openLink(promoApp.getLink());
            }
        }
    }
}
