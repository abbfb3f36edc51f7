/*
 * Base activity that adds common UI helpers on top of the billing activity: analytics screen
 * tracking, status-bar styling, popup menus, spinners, a file-name save dialog, a rating dialog
 * with a feedback email, and in-house promo cards. The save dialog builds a timestamped default
 * name and checks each edit against saveDir and existFiles. It then goes through confirmOverwrite
 * before handing the file to a FileSaveCallback. Promo cards enter through tinyAdListener or
 * largeAdListener, pass the state and premium checks in loadPromoAd, and are inflated and bound by
 * showPromoApp. The analytics instance is created in onCreate, so onCreate must run before
 * onResume uses it.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdLoadCallback;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AppConfig;
import com.landaria.videoeditor.videotomp3.model.PromoApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityStateUtil;
import unnamed.AdDisplayConfig;
import unnamed.FileUtils;
import unnamed.KeyboardHelper;
import unnamed.NetworkChecker;
import unnamed.PackageUtils;
import unnamed.StringUtils;
import unnamed.ViewBinder;

@SuppressLint({"Registered", "InflateParams"})
public class SuperActivity extends InAppBillingActivity {

    private FirebaseAnalytics analytics;

    // Display settings for ad views, using the promo shape drawable as their background.
    protected AdDisplayConfig adViewConfig = new AdDisplayConfig()
            .setBackground(R.drawable.ic_shape_background_ad_view);

    // When an ad slot asks for content, fills the given container with the small promo layout
    // instead. The zone id is not used.
    protected AdLoadCallback tinyAdListener = new AdLoadCallback() {
        @Override
        public void onLoad(ViewGroup adViewContainer, String zoneId) {
            loadPromoAd(adViewContainer, false);
        }
    };

    // Same as tinyAdListener but inflates the large promo layout, which adds a cover image and a
    // star rating.
    protected AdLoadCallback largeAdListener = new AdLoadCallback() {
        @Override
        public void onLoad(ViewGroup adViewContainer, String zoneId) {
            loadPromoAd(adViewContainer, true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Collection is switched on explicitly each time any activity of this hierarchy is
        // created.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    protected void onResume() {
        try {
            // Reports the concrete subclass name, so each screen of the hierarchy is tracked under
            // its own name.
            analytics.setCurrentScreen(this, getClass().getName(), null);
            super.onResume();
        } catch (Throwable ignored) {}
    }

    // On Lollipop and later, the layout extends under the status bar and the bar is painted with
    // colour 0, which is fully transparent. KitKat only gets the translucent-status flag, and
    // earlier versions are left unchanged.
    protected void setTransparentStatusBar() {
        try {
            Window window = getWindow();
            if (window != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The translucent flag has to be cleared, or the status bar colour set below
                    // has no visible effect.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(0);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Throwable ignored) {}
    }

    // Inflates a menu resource into a popup anchored to the view. Item ids come from the resource,
    // so the listener can switch on them.
    protected void showPopupMenu(View anchor, @MenuRes int menuID, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(menuID);
        popupMenu.setGravity(Gravity.CENTER_VERTICAL);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }

    // Items added by title alone all get item id 0, so the listener must tell them apart by title
    // or order.
    protected void showTextPopupMenu(View anchor, List<String> menuTitles, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        Menu menu = popupMenu.getMenu();
        for (String title : menuTitles) {
            menu.add(title);
        }
        popupMenu.setGravity(Gravity.CENTER_VERTICAL);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }

    // Same as showTextPopupMenu, but takes Spanned titles so styled text can be used as menu
    // items.
    protected void showSpannedPopupMenu(View anchor, List<Spanned> menuTitles, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        Menu menu = popupMenu.getMenu();
        for (Spanned title : menuTitles) {
            menu.add(title);
        }
        popupMenu.setGravity(Gravity.CENTER_VERTICAL);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }

    // Wraps the array as a fixed-size list and uses the all-caps item layout.
    protected void setupSpinnerArray(Spinner spinner, String[] entries, int selectIndex, AdapterView.OnItemSelectedListener listener) {
        setupSpinnerAllCaps(spinner, Arrays.asList(entries), selectIndex, listener);
    }

    // Does nothing when entries is null or empty, so any earlier adapter and listener stay in
    // place. selectIndex must be a position within entries.
    protected void setupSpinnerAllCaps(Spinner spinner, List<String> entries, int selectIndex, AdapterView.OnItemSelectedListener listener) {
        if (entries != null && !entries.isEmpty()) {
            spinner.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item_allcaps, entries));
            spinner.setSelection(selectIndex);
            spinner.setOnItemSelectedListener(listener);
            // Stops the spinner from using window insets as padding and keeps its layout stable
            // when system bars change.
            spinner.setFitsSystemWindows(false);
            spinner.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    // Same null and empty checks as setupSpinnerAllCaps, but uses the normal-case item layout and
    // makes no system-window changes.
    protected void setupSpinner(Spinner spinner, List<String> entries, int selectIndex, AdapterView.OnItemSelectedListener listener) {
        if (entries != null && !entries.isEmpty()) {
            spinner.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item_normal, entries));
            spinner.setSelection(selectIndex);
            spinner.setOnItemSelectedListener(listener);
        }
    }

    protected void hideKeyboard(TextView editText) {
        KeyboardHelper.hideKeyboard(this, editText);
    }

    // Posts to the view's own queue, so the keyboard request runs 200 ms later on the main thread,
    // after the caller has finished its setup.
    protected void showKeyboardDelayed(final TextView editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardHelper.showKeyboard(SuperActivity.this, editText);
            }
        }, 200L);
    }

    // Passes checked false, so the fast-convert checkbox stays hidden and callback.checked ends up
    // false.
    protected void showSaveDialogByRes(@StringRes int titleID, @StringRes int btnProcessID, File saveDir, String saveName, String saveExt, List<String> existFiles, FileSaveCallback callback) {
        showSaveDialogByResChecked(titleID, btnProcessID, saveDir, saveName, saveExt, existFiles, false, callback);
    }

    // This overload and showSaveDialogWithTitle only resolve string resources and then delegate to
    // showSaveDialog.
    protected void showSaveDialogByResChecked(@StringRes int titleID, @StringRes int btnProcessID, File saveDir, String saveName, String saveExt, List<String> existFiles, boolean checked, FileSaveCallback callback) {
        showSaveDialog(getString(titleID), getString(btnProcessID), saveDir, saveName, saveExt, existFiles, checked, callback);
    }

    protected void showSaveDialogWithTitle(String title, @StringRes int btnProcessID, File saveDir, String saveName, String saveExt, List<String> existFiles, boolean checked, FileSaveCallback callback) {
        showSaveDialog(title, getString(btnProcessID), saveDir, saveName, saveExt, existFiles, checked, callback);
    }

    // Shows a file-name dialog prefilled with saveName, a yyyyMMdd_HHmmss timestamp and saveExt.
    // The process button is enabled only while the name is non-blank and its path under saveDir is
    // not in existFiles. Pressing it adds the extension if missing, asks before overwriting a file
    // that exists on disk, then dismisses the dialog and calls callback.onFileSaved. Any exception
    // while building the dialog is swallowed, and then no dialog appears.
    protected void showSaveDialog(String title, String btnText, final File saveDir, final String saveName, final String saveExt, final List<String> existFiles, boolean checked, final FileSaveCallback callback) {
        try {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_layout_confirm_editor, null);
            final EditText editText = dialogView.findViewById(R.id.edit_text);
            View btnExit = dialogView.findViewById(R.id.btn_exit);
            final TextView btnProcess = dialogView.findViewById(R.id.btn_process);

            CheckBox cbFastConvert = dialogView.findViewById(R.id.fast_convert_checkbox);
            // Mirrors the box into callback.checked, so onFileSaved can read the user's final
            // choice.
            cbFastConvert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (callback != null) {
                        callback.checked = isChecked;
                    }
                }
            });
            // setChecked only fires the listener when the state changes, so with checked false
            // nothing is copied here. The explicit assignment below covers both cases.
            cbFastConvert.setChecked(checked);
            // The option is offered only when the caller passes checked true. Otherwise it stays
            // hidden and callback.checked remains false.
            cbFastConvert.setVisibility(checked ? View.VISIBLE : View.GONE);

            btnProcess.setText(btnText);
            if (callback != null) {
                callback.checked = checked;
            }

            StringBuilder builder = new StringBuilder(saveName);
            // Locale.US keeps the timestamp digits ASCII whatever the device locale. With saveName
            // audio and saveExt mp3, this gives audio_, then the 15-character timestamp, then
            // .mp3.
            builder.append("_").append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()))
                    .append(".").append(saveExt);
            String saveFileName = builder.toString();

            // Added before setText below, so the prefilled name is validated too.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @SuppressWarnings("all")
                @Override
                public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Blank input disables the button and skips the existence check.
                        boolean processEnabled = !StringUtils.isBlank(s.toString());
                        btnProcess.setEnabled(processEnabled);
                        if (processEnabled) {
                            String fileName = s.toString();
                            // Example: with saveExt mp3, typing song checks saveDir/song.mp3,
                            // while song.mp3 is used unchanged.
                            String desiredExt = "." + saveExt;
                            if (!StringUtils.endsWith(fileName, desiredExt)) {
                                fileName += desiredExt;
                            }
                            File saveFile = new File(saveDir, fileName);
                            // The match is by path string, so existFiles must hold paths built the
                            // same way as new File(saveDir, name).getPath().
                            if (existFiles != null && existFiles.contains(saveFile.getPath())) {
                                btnProcess.setEnabled(false);
                                editText.setError(getString(R.string.dialog_message_file_exists, fileName));
                            }
                        }
                    } catch (Throwable ignored) {}
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Triggers onTextChanged, which sets the button state for the default name.
            editText.setText(saveFileName);
            // Selects only the base name, before .mp3 for example, so typing replaces it and keeps
            // the extension. lastIndexOf finds the final dot, so a dot inside saveName does not
            // cut the selection short.
            int lastDotIndex = saveFileName.lastIndexOf(".");
            if (lastDotIndex > 0) {
                editText.setSelection(0, lastDotIndex);
            }
            // This is requested before dialog.show(). The 200 ms delay lets the request arrive
            // after the dialog is visible.
            showKeyboardDelayed(editText);

            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setView(dialogView)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideKeyboard(editText);
                        }
                    })
                    .create();

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_exit:
                            dialog.dismiss();
                            break;
                        case R.id.btn_process:
                            // Re-reads the text and applies the same extension rule as the
                            // watcher, so the saved name always ends with the dot and saveExt.
                            String fileName = editText.getText().toString();
                            String desiredExt = "." + saveExt;
                            if (!StringUtils.endsWith(fileName, desiredExt)) {
                                fileName += desiredExt;
                            }
                            final File saveFile = new File(saveDir, fileName);
                            // The save dialog stays open while an overwrite warning is showing. It
                            // closes only when the result arrives.
                            confirmOverwrite(saveFile, new ResultCallback() {
                                @Override
                                public void onResult(boolean saveConfirmed) {
                                    try {
                                        dialog.dismiss();
                                        if (callback != null) {
                                            // Passes the full file and its bare name, for example
                                            // song.mp3.
                                            callback.onFileSaved(saveFile, saveFile.getName());
                                        }
                                    } catch (Throwable ignored) {}
                                }
                            });
                            break;
                    }
                }
            };

            btnExit.setOnClickListener(onClickListener);
            btnProcess.setOnClickListener(onClickListener);
            dialog.show();
        } catch (Throwable ignored) {}
    }

    // Calls back at once when nothing exists at saveFile. Otherwise it asks first, and only the OK
    // button calls back, always with true. Choosing exit just closes the warning and leaves the
    // save dialog open for another name.
    private void confirmOverwrite(final File saveFile, final ResultCallback callback) {
        try {
            if (saveFile.exists()) {
                String message = getString(R.string.dialog_message_replace_file_exists, saveFile.getName());
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_warning)
                        .setMessage(message)
                        .setNegativeButton(R.string.dialog_button_exit, null)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }
                        }).show();
            } else {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        } catch (Throwable ignored) {}
    }

    private interface ResultCallback {
        void onResult(boolean result);
    }

    // Acts as an exit path. If the activity is already finishing or destroyed it exits directly;
    // otherwise it shows the rating dialog in exit mode, where the exit button finishes the
    // activity.
    public void rateApp() {
        if (shouldSkipRateDialog()) {
            exitApp();
        } else {
            showRateDialog(true);
        }
    }

    // A dialog cannot be shown on a screen that is already going away.
    protected boolean shouldSkipRateDialog() {
        return ActivityStateUtil.isFinishingOrDestroyed(this);
    }

    protected void exitApp() {
        // Overridable exit step; by default it only finishes this activity.
        finish();
    }

    // Star value the user picked in the latest rating dialog. It is reset to 0 each time the
    // dialog opens.
    private float rating;

    public void showRateDialog(final boolean exitOnFinish) {
        rating = 0f;
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_rate_view, null);
        RatingBar ratingBar = dialogView.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float currentRating, boolean fromUser) {
                // Only user changes are recorded, so programmatic updates to the bar cannot select
                // the feedback branch.
                if (fromUser) {
                    rating = currentRating;
                }
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_exit:
                        // In exit mode, leaving the dialog finishes the whole activity instead of
                        // just closing the dialog.
                        if (exitOnFinish) {
                            finish();
                        } else {
                            dialog.dismiss();
                        }
                        break;

                    case R.id.btn_ok:
                        // Above 0 and below 4 stars sends a feedback email. 0 (no choice) or 4 and
                        // above opens this app's package page. Example: 3.5 goes to email and 4.0
                        // to the package page. The dialog stays open in both cases.
                        if (rating > 0 && rating < 4) {
                            sendFeedbackEmail();
                        } else {
                            PackageUtils.openPackagePage(SuperActivity.this, getPackageName());
                        }
                        break;
                }
            }
        };

        dialogView.findViewById(R.id.btn_exit).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(onClickListener);

        dialog.show();
    }

    // Returns the accent colour resource, which can be passed to tintDialogButtons.
    protected int getDialogButtonColor() {
        return ContextCompat.getColor(this, R.color.colorAccent);
    }

    // The buttons exist only once the dialog is shown, so the colour is applied from its show
    // listener.
    protected void tintDialogButtons(final AlertDialog dialog, final int color) {
        // Replaces any show listener already set on the dialog, so call this before show(). A
        // button the dialog lacks returns null and is skipped.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    if (dialog.getButton(which) != null) {
                        dialog.getButton(which).setTextColor(color);
                    }
                }
            }
        });
    }

    // Returns true at the first empty entry; an empty array gives false.
    protected boolean containsEmpty(String[] values) {
        for (String value : values) {
            if (StringUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    // Clears the tmp-cover directory. listFiles returns null when the directory cannot be listed,
    // and then nothing happens. Each delete is attempted separately, so one failure does not stop
    // the rest.
    protected void deleteTempCovers() {
        File coverDir = FileUtils.getDirectory(this, "tmp-cover");
        File[] files = coverDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file: files) {
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Throwable ignored) {}
            }
        }
    }

    // Tries three ways to open a mail composer, each used only when the previous startActivity
    // throws. First a specific mail app's compose activity by class name, then ACTION_SEND with
    // message/rfc822, then a mailto URI. If all three fail, nothing is shown.
    protected void sendFeedbackEmail() {
        // The subject reads as app name(version): [device model, OS release], followed by the
        // current time.
        String subject = getString(R.string.app_name) + "(" + PackageUtils.getVersionName(this, getPackageName(), "1.1.2") + "): [" + Build.MODEL + ", " + Build.VERSION.RELEASE + "] " + new Date().toString();
        String[] recipients = new String[] {getString(R.string.text_publisher_mail)};
        try {
            Intent myIntent = new Intent();
            myIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            myIntent.setData(Uri.parse(recipients[0]));
            myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(myIntent);
        } catch (Exception ex) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                emailIntent.setDataAndType(Uri.parse(recipients[0]), "message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(emailIntent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + recipients[0] + "?subject=" + subject));
                try {
                    startActivity(intent);
                } catch (Exception ignored) {}
            }
        }
    }

    // Shown only while the activity is active and the user is not premium. Only the first track is
    // used, and any failure leaves the slot as it was.
    private void loadPromoAd(ViewGroup adViewContainer, boolean largeType) {
        try {
            boolean shouldLoad = !ActivityStateUtil.isFinishingOrDestroyed(this)
                    && !NetworkChecker.isPremium(this);
            if (shouldLoad) {
                // A null config means nothing is shown and the slot keeps its current content.
                AppConfig config = MenuActivity.getConfig(this, true);
                if (config != null) {
                    PromoApp promoApp = config.getPromoView();
                    showPromoApp(promoApp, adViewContainer, largeType);
                }
            }
        } catch (Throwable ignored) {}
    }

    // Requires an active promo with a non-blank cover, even for the tiny layout, which never shows
    // the cover. Inflation passes the container only for layout params and does not attach the
    // view. Binding runs before removeAllViews, so an exception thrown while binding reaches the
    // caller before the container is touched.
    public void showPromoApp(final PromoApp promoApp, ViewGroup adViewContainer, boolean largeType) {
        if (promoApp != null
                && promoApp.isActive()
                && !StringUtils.isBlank(promoApp.getCover())) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (adViewContainer != null && inflater != null) {
                ViewGroup adViewLayout;
                if (largeType) {
                    adViewLayout = (ViewGroup) inflater.inflate(R.layout.layout_promo_app_large, adViewContainer, false);
                    bindLargePromo(promoApp, adViewLayout);
                } else {
                    adViewLayout = (ViewGroup) inflater.inflate(R.layout.layout_promo_app_tiny, adViewContainer, false);
                    bindTinyPromo(promoApp, adViewLayout);
                }
                adViewContainer.removeAllViews();
                adViewContainer.addView(adViewLayout);
            }
        }
    }

    // Large card: icon and cover are loaded as bitmaps through the application context, with the
    // title, HTML-formatted social text and a fixed 4.5 rating. The button reads Open or Install
    // depending on whether the package can be launched on this device. Title, icon, cover and
    // button open the promo; the stars and social text do not react.
    private void bindLargePromo(final PromoApp promoApp, ViewGroup adViewLayout) {
        // Setup Views
        TextView nativeAdTitle = adViewLayout.findViewById(R.id.native_ad_title);
        ImageView nativeAdIcon = adViewLayout.findViewById(R.id.native_ad_icon);
        ImageView nativeAdCoverImage = adViewLayout.findViewById(R.id.native_ad_image);
        RatingBar nativeAdStars = adViewLayout.findViewById(R.id.native_ad_stars);
        TextView nativeAdSocialContext = adViewLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdCallToAction = adViewLayout.findViewById(R.id.native_ad_call_to_action);

        // Load Images
        MediaRequestManager requestManager = MediaGlide.getRequestManager(getApplicationContext());
        requestManager.asBitmap().load(promoApp.getIcon()).into(nativeAdIcon);
        requestManager.asBitmap().load(promoApp.getCover()).into(nativeAdCoverImage);

        // Bind Data
        ViewBinder.bindText(nativeAdTitle, promoApp.getTitle());
        ViewBinder.bindText(nativeAdSocialContext, StringUtils.toHtml(promoApp.getSocialContext()));
        ViewBinder.bindRating(nativeAdStars, 4.5f);
        ViewBinder.bindText(nativeAdCallToAction,
                getString(PackageUtils.canLaunchPackage(getApplicationContext(), promoApp.getPackageName())
                        ? R.string.dialog_button_open
                        : R.string.dialog_button_install));

        // Set OnClick
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.native_ad_title:
                    case R.id.native_ad_icon:
                    case R.id.native_ad_image:
                    case R.id.native_ad_call_to_action:
                        onPromoClicked(promoApp, true);
                        break;
                }
            }
        };

        nativeAdTitle.setOnClickListener(onClickListener);
        nativeAdIcon.setOnClickListener(onClickListener);
        nativeAdCoverImage.setOnClickListener(onClickListener);
        nativeAdCallToAction.setOnClickListener(onClickListener);
    }

    // Tiny card: the same as the large card without the cover image or stars. Title, icon and
    // button open the promo.
    private void bindTinyPromo(final PromoApp promoApp, ViewGroup adViewLayout) {
        // Setup Views
        TextView adTitle = adViewLayout.findViewById(R.id.native_ad_title);
        ImageView adIcon = adViewLayout.findViewById(R.id.native_ad_icon);
        TextView adSocial = adViewLayout.findViewById(R.id.native_ad_social_context);
        TextView adCallToAction = adViewLayout.findViewById(R.id.native_ad_call_to_action);

        // Load Image
        MediaRequestManager requestManager = MediaGlide.getRequestManager(getApplicationContext());
        requestManager.asBitmap().load(promoApp.getIcon()).into(adIcon);

        // Bind Data
        ViewBinder.bindText(adTitle, promoApp.getTitle());
        ViewBinder.bindText(adSocial, StringUtils.toHtml(promoApp.getSocialContext()));
        ViewBinder.bindText(adCallToAction,
                getString(PackageUtils.canLaunchPackage(getApplicationContext(), promoApp.getPackageName())
                        ? R.string.dialog_button_open
                        : R.string.dialog_button_install));

        // Set OnClick
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.native_ad_title:
                    case R.id.native_ad_icon:
                    case R.id.native_ad_call_to_action:
                        onPromoClicked(promoApp, true);
                        break;
                }
            }
        };

        adTitle.setOnClickListener(onClickListener);
        adIcon.setOnClickListener(onClickListener);
        adCallToAction.setOnClickListener(onClickListener);
    }

    // Does nothing when the package name is blank, even if a link exists. With usePackageName
    // true, a launchable installed app is opened directly; otherwise the promo's link is opened.
    // Both bind methods pass true.
    public void onPromoClicked(PromoApp app, boolean usePackageName) {
        if (app != null && !StringUtils.isBlank(app.getPackageName())) {
            if (usePackageName && PackageUtils.canLaunchPackage(this, app.getPackageName())) {
                PackageUtils.launchApp(this, app.getPackageName());
            } else {
                openLink(app.getLink());
            }
        }
    }

    // Handed to the save dialog, which writes checked from the fast-convert box before onFileSaved
    // runs, so an override can read isChecked() there. The default onFileSaved does nothing.
    class FileSaveCallback {
        private boolean checked = false;

        boolean isChecked() {
            return checked;
        }

        void onFileSaved(File saveFile, String saveFileName) {}
    }
}
