/*
 * Home screen of the app. Each feature button records its view id in pendingActionId and requests
 * storage permission, and onPermissionGranted then turns that id into a media-picker launch or the
 * media list, run after an ad step. A launch intent action can choose the same id without a tap. A
 * remote AppConfig, kept in a static field by onLoadInBackground, drives the update or
 * launch-promo dialog in onLoadFinished and the exit promo on back. Both timed dialogs share one
 * stored timestamp in PromoPrefs. Premium state hides the ad container and changes what the
 * premium button does.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCache;
import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.AdRequestListener;
import com.android.libary.mediapicker.activity.MediaPicker;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AppFlags;
import com.landaria.videoeditor.videotomp3.model.AppConfig;
import com.landaria.videoeditor.videotomp3.model.AppInfo;
import com.landaria.videoeditor.videotomp3.model.PromoApp;
import com.landaria.videoeditor.videotomp3.tabview.PromoAppTabView;

import unnamed.CompareUtils;
import unnamed.AppConfigLoader;
import unnamed.NetworkChecker;
import unnamed.PackageUtils;
import unnamed.PromoPrefs;
import unnamed.AppRequestTtlPrefs;
import unnamed.StringUtils;
import unnamed.UrlBuilder;

public class MenuActivity extends FFmpegActivity implements View.OnClickListener {
    /**
     * View id of the last tapped control, or the id chosen from the launch intent;
     * onPermissionGranted reads it to decide what to open. Zero means no action was chosen, which
     * startLaunchAction tests.
     */
    private int pendingActionId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_main_menu);
        findViewById(R.id.img_settings).setOnClickListener(this);
        findViewById(R.id.img_promo).setOnClickListener(this);
        findViewById(R.id.btn_video2audio).setOnClickListener(this);
        findViewById(R.id.btn_cut_video).setOnClickListener(this);
        findViewById(R.id.btn_merge_audio).setOnClickListener(this);
        findViewById(R.id.btn_compress_video).setOnClickListener(this);
        findViewById(R.id.btn_cut_audio).setOnClickListener(this);
        findViewById(R.id.btn_my_media).setOnClickListener(this);
        findViewById(R.id.btn_more_apps).setOnClickListener(this);

        View buttonPremium = findViewById(R.id.img_get_premium);
        // Visible only when AppFlags.firstLaunch is set, which MyApplication does for non-premium
        // installs where the billing service is available; the listener is attached either way.
        buttonPremium.setVisibility(AppFlags.firstLaunch ? View.VISIBLE : View.GONE);
        buttonPremium.setOnClickListener(this);

        // Free users see the attribution label in parentheses in front of the existing hint text;
        // premium users get the child ad container hidden instead.
        if (!NetworkChecker.isPremium(this)) {
            TextView textView = findViewById(R.id.text_hint);
            textView.setText("(" + getString(R.string.ap_label_attribution_adm) + ") " +
                    textView.getText());
        } else {
            findViewById(R.id.child_ads_view).setVisibility(View.GONE);
        }
        ((LinearLayout) findViewById(R.id.promo_view)).addView(new PromoAppTabView(this, true));
        showAdWithListeners(R.id.parent_ad_view, adViewConfig, largeAdListener);
        onViewsCreated();
        // Runs last so that a feature requested by the launch intent starts only after every view
        // and listener is in place; a recreation keeps the intent but does not ask again.
        if (savedInstanceState == null) startLaunchAction();
    }

    @Override protected void onDestroy() {
        AdCache.clear();
        releaseAds();
        super.onDestroy();
    }

    /**
     * On the normal path back never calls super. It shows the exit promo with an exit
     * button when that app cannot be launched, or else calls rateApp. Only an exception restores
     * the default back behaviour.
     */
    @Override public void onBackPressed() {
        try {
            // config is null until onLoadInBackground has stored a result, and getConfig may
            // itself return null; in both cases there is no exit promo and back goes to rateApp.
            final PromoApp promoApp = config == null ? null : config.getPromoExit();
            boolean showPromo = promoApp != null &&
                    !PackageUtils.canLaunchPackage(this, promoApp.getPackageId());
            if (showPromo) {
                showPromoDialog(promoApp,true);
            } else {
                rateApp();
            }
        } catch (Exception ignored) {
            super.onBackPressed();
        }
    }

    @Override public void onClick(View v) {
        // Recorded for every click, including settings and promo, though only the permission path
        // in the default branch reads it.
        pendingActionId = v.getId();
        switch (v.getId()) {
            case R.id.img_get_premium:
                onPremiumClicked();
                break;
            case R.id.img_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.img_promo:
            case R.id.btn_more_apps:
                startActivity(new Intent(this, PromoAppActivity.class));
                break;
            // Reached by the six feature buttons (video to audio, cut video, merge audio, compress
            // video, cut audio, my media), each of which goes through requestStoragePermission
            // first.
            default:
                requestStoragePermission();
        }
    }

    @Override protected void onPermissionGranted() {
        // My media passes (50, 5) to getInterstitialChance while the picker features pass (50,
        // 10); in both cases the screen to open is handed over as a callback that runs once the ad
        // step is dismissed.
        if (pendingActionId == R.id.btn_my_media) {
            showAdOrRunAfter(new AdDismissCallback() {
                @Override public void onAdDismissed() {
                    startActivity(new Intent(MenuActivity.this, MyConvertActivity.class));
                }
            }, getInterstitialChance(50, 5));
        } else {
            showAdOrRunAfter(new AdDismissCallback() {
                @Override public void onAdDismissed() {
                    // pendingActionId is read when the callback runs, not when it is built, so a
                    // tap that changes the field before dismissal changes what opens.
                    switch (pendingActionId) {
                        case R.id.btn_my_media:
                            startActivity(new Intent(MenuActivity.this,
                                    MyConvertActivity.class));
                            break;
                        case R.id.btn_video2audio:
                            // Up to 15 videos; the picker is given both a single-item and a
                            // multi-item convert activity as targets.
                            new MediaPicker.VideoBuilder()
                                    .setMaxSelection(15)
                                    .setPickerActivity(CustomMediaPickerActivity.class)
                                    .setOptionActivity(CustomOptionPickerActivity.class)
                                    .start(MenuActivity.this, SingleConvertActivity.class,
                                            MultiConvertActivity.class);
                            break;
                        case R.id.btn_cut_video:
                            // Exactly one video with options hidden, for the video cutter.
                            new MediaPicker.VideoBuilder()
                                    .setMaxSelection(1)
                                    .setShowOptions(false)
                                    .setPickerActivity(CustomMediaPickerActivity.class)
                                    .setOptionActivity(CustomOptionPickerActivity.class)
                                    .start(MenuActivity.this, CutterVideoActivity.class);
                            break;
                        case R.id.btn_merge_audio:
                            // Up to 15 audio files with options shown, for concatenation.
                            new MediaPicker.AudioBuilder()
                                    .setMaxSelection(15)
                                    .setShowOptions(true)
                                    .setPickerActivity(CustomMediaPickerActivity.class)
                                    .setOptionActivity(CustomOptionPickerActivity.class)
                                    .start(MenuActivity.this, ConcatAudioActivity.class);
                            break;
                        case R.id.btn_compress_video:
                            // One video with options hidden, for compression.
                            new MediaPicker.VideoBuilder()
                                    .setMaxSelection(1)
                                    .setShowOptions(false)
                                    .setPickerActivity(CustomMediaPickerActivity.class)
                                    .setOptionActivity(CustomOptionPickerActivity.class)
                                    .start(MenuActivity.this, CompressVideoActivity.class);
                            break;
                        case R.id.btn_cut_audio:
                            // One audio file with preview turned off, for the audio cutter.
                            new MediaPicker.AudioBuilder()
                                    .setMaxSelection(1)
                                    .setShowPreview(false)
                                    .setPickerActivity(CustomMediaPickerActivity.class)
                                    .setOptionActivity(CustomOptionPickerActivity.class)
                                    .start(MenuActivity.this, CutterAudioActivity.class);
                            break;
                    }
                }
            }, getInterstitialChance(50, 10));
        }
    }

    private void onPremiumClicked() {
        // Called with true on every tap before the premium check, and with false from the
        // rewarded-ad failure callback; premium users get the upgraded dialog with a null argument
        // instead of an ad.
        testPostGetPremium(true);
        if (NetworkChecker.isPremium(this)) {
            showUpgradedDialog(null);
        } else {
            showRewardedAd(false, new AdRequestListener() {
                @Override public void onFailed(AdNetwork network, String error) {
                    testPostGetPremium(false);
                }

                @Override public void onLoaded(AdNetwork network) {}
            });
        }
    }

    // Starts the feature requested by the launching intent's action, if any.
    private void startLaunchAction() {
        String action = null;
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
        }
        if (StringUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case "com.landaria.videoeditor.videotomp3.VIDEO2AUDIO":
                pendingActionId = R.id.btn_video2audio;
                break;
            case "com.landaria.videoeditor.videotomp3.CUT_VIDEO":
                pendingActionId = R.id.btn_cut_video;
                break;
            case "com.landaria.videoeditor.videotomp3.MERGE_AUDIO":
                pendingActionId = R.id.btn_merge_audio;
                break;
            case "com.landaria.videoeditor.videotomp3.COMPRESS_VIDEO":
                pendingActionId = R.id.btn_compress_video;
                break;
            case "com.landaria.videoeditor.videotomp3.CUT_AUDIO":
                pendingActionId = R.id.btn_cut_audio;
                break;
            case "com.landaria.videoeditor.videotomp3.MY_MEDIA":
                pendingActionId = R.id.btn_my_media;
                break;
        }
        // Example: action ending in CUT_AUDIO sets pendingActionId to btn_cut_audio and requests
        // permission, the same path a tap on that button takes. An unknown action leaves the field
        // at 0 on a fresh activity, so nothing is requested.
        if (pendingActionId != 0) {
            requestStoragePermission();
        }
    }

    /**
     * Static, so it outlives one activity instance and also feeds the cache check in getConfig;
     * only onLoadInBackground writes it, and onBackPressed and onLoadFinished read it.
     */
    private static AppConfig config;

    /**
     * A cached config is reused only when its view promo is non-null. Otherwise it is loaded
     * again through AppConfigLoader, stored under a file name derived from the request URL, with
     * localOnly passed through. The result may be null.
     */
    public static AppConfig getConfig(Context context, boolean localOnly) {
        if (config != null && config.getPromoView() != null) {
            return config;
        }
        String url = UrlBuilder.actionUrl(1001);
        return new AppConfigLoader(context, StringUtils.toKey(url)).load(url, localOnly);
    }

    @Override protected void onLoadInBackground() {
        super.onLoadInBackground();
        // Overwrites the cached config even with a null result, passing localOnly as false.
        config = getConfig(getApplicationContext(), false);
        // Ad and media-picker preloading run only when shouldSkipPreload returns false; the config
        // is fetched either way.
        if (!shouldSkipPreload()) {
            preloadAds();
            MediaPicker.preload(this);
        }
    }

    @Override protected void onLoadFinished() {
        super.onLoadFinished();
        // Nothing is shown without a config that carries an app section.
        if (config == null || config.getAppInfo() == null) {
            return;
        }
        AppInfo appInfo = config.getAppInfo();
        Context context = getApplicationContext();
        // The request TTL is stored before any dialog decision, so it is applied
        // even when no dialog appears.
        AppRequestTtlPrefs.setRequestTtl(context, appInfo.getRequestTtl());
        // An update prompt takes precedence; otherwise a promo is shown at most once per interval.
        if (appInfo.getVersionCode() > 9 && !containsEmpty(new String[]{
                appInfo.getTitle(),
                appInfo.getMessage(),
                appInfo.getUrl()}) && (
                !PackageUtils.canLaunchPackage(context, appInfo.getPackageName()) ||
                        CompareUtils.isEqual(appInfo.getPackageName(), "com.landaria.videoeditor.videotomp3"))) {
            // Reached only when all of these hold: getVersionCode() exceeds 9 (10 qualifies, 9
            // does not); title, message and URL are all non-empty; and the package either
            // cannot be launched or equals this app's own package.
            showUpdateDialog(appInfo, appInfo.isForceUpdate());
        } else {
            boolean showPromoDialog = false;
            PromoApp promoApp = config.getPromoLaunch();
            // No promo when the config has no launch promo or its package can already be launched.
            if (promoApp == null || PackageUtils.canLaunchPackage(
                    context, promoApp.getPackageId())) {
                return;
            }
            // The stored value is the time the last timed dialog was shown, with a default of 0
            // when unset. The first check therefore passes, since now minus 0 far exceeds the
            // interval.
            long ttl = PromoPrefs.getPromoTtl(context, 0);
            // A config value of 0 or less falls back to 1800000 ms (30 minutes). Example: shown at
            // T with the default, a check at T + 1000000 fails and one at T + 1800000 passes.
            int promoTtl = appInfo.getPromoTtl() > 0 ?
                    appInfo.getPromoTtl() : 1800000;
            // A negative stored value fails ttl >= 0 and blocks the promo however much time has
            // passed.
            if (ttl >= 0 && System.currentTimeMillis() - ttl >= promoTtl) {
                showPromoDialog = true;
                // The new timestamp is saved before the dialog appears.
                PromoPrefs.setPromoTtl(context, System.currentTimeMillis());
            }
            if (showPromoDialog) {
                showPromoDialog(promoApp, false);
            }
        }
    }

    /**
     * Shares the promo timestamp with the promo dialog, so showing either one delays the next of
     * both. A forced call (isForceUpdate) skips the interval check.
     */
    private void showUpdateDialog(final AppInfo appInfo, boolean force) {
        // The only caller passes isForceUpdate as force, so the block below runs only for
        // non-forced updates.
        boolean showDialog = force;
        if (!showDialog) {
            long ttl = PromoPrefs.getPromoTtl(this, 0);
            int promoTtl = appInfo.getPromoTtl() > 0 ?
                    appInfo.getPromoTtl() : 1800000;
            // && binds tighter than ||, so either the interval having passed or isForceUpdate
            // alone is enough. A pass resets the shared timestamp.
            if (ttl >= 0 && System.currentTimeMillis() - ttl >= promoTtl || appInfo.isForceUpdate()) {
                showDialog = true;
                PromoPrefs.setPromoTtl(this, System.currentTimeMillis());
            }
        }
        if (showDialog) {
            // When isForceUpdate is true the dialog cannot be cancelled and has no later button.
            // That leaves only the update action, which opens the URL from getUrl.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(!appInfo.isForceUpdate())
                    .setTitle(StringUtils.toHtml(appInfo.getTitle()))
                    .setMessage(StringUtils.toHtml(appInfo.getMessage()))
                    .setPositiveButton(R.string.dialog_button_update,
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    openLink(appInfo.getUrl());
                                }
                            });
            if (!appInfo.isForceUpdate()) {
                builder.setNegativeButton(R.string.dialog_button_later, null);
            }
            AlertDialog dialog = builder.create();
            tintDialogButtons(dialog, getDialogButtonColor());
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * allowExit is true only from onBackPressed and false from onLoadFinished. It shows the cancel
     * button and makes the exit button finish the activity; when false, exit only dismisses.
     */
    private void showPromoDialog(final PromoApp promoApp, final boolean allowExit) {
        TextView textView = (TextView) getLayoutInflater().inflate(
                R.layout.layout_promo_title, null);
        View view = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
        ImageView icon = view.findViewById(R.id.promo_icon);
        TextView title = view.findViewById(R.id.promo_title);
        TextView publisher = view.findViewById(R.id.promo_puslisher);
        ImageView cover = view.findViewById(R.id.promo_cover);
        TextView body = view.findViewById(R.id.promo_body);
        TextView buttonExit = view.findViewById(R.id.promo_button_exit);
        TextView buttonCancel = view.findViewById(R.id.promo_button_cancel);
        TextView buttonInstall = view.findViewById(R.id.promo_button_install);
        // The exit button is always visible; the install button carries the OK label.
        buttonExit.setText(R.string.dialog_button_exit);
        buttonInstall.setText(R.string.dialog_button_ok);
        buttonCancel.setVisibility(allowExit ? View.VISIBLE : View.GONE);

        title.setText(StringUtils.toHtml(promoApp.getTitle()));
        publisher.setText(promoApp.getPublisher());
        body.setText(StringUtils.toHtml(promoApp.getDescription()));

        // Icon and cover are loaded as bitmaps from their URLs into the image views through the
        // media Glide request manager.
        MediaRequestManager requestManager = MediaGlide.getRequestManager(getApplicationContext());
        requestManager.asBitmap().load(promoApp.getIconUrl()).into(icon);
        requestManager.asBitmap().load(promoApp.getCoverUrl()).into(cover);

        // Not cancelable, so back and outside taps do not close it; only the exit or cancel button
        // dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(textView)
                .setView(view).setCancelable(false).create();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.promo_button_exit:
                        dialog.dismiss();
                        if (allowExit) {
                            finish();
                        }
                        break;
                    case R.id.promo_button_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.promo_icon:
                    case R.id.promo_title:
                    case R.id.promo_cover:
                    // Opening the promo link leaves the dialog open; publisher and body get no
                    // listener.
                    case R.id.promo_button_install:
                        openLink(promoApp.getLink());
                        break;
                }
            }
        };
        icon.setOnClickListener(listener);
        title.setOnClickListener(listener);
        cover.setOnClickListener(listener);
        buttonExit.setOnClickListener(listener);
        buttonInstall.setOnClickListener(listener);
        buttonCancel.setOnClickListener(listener);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
