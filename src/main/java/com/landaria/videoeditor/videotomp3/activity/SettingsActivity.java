/*
 * Settings screen that connects its buttons to a single onClick switch and shows an ad in
 * parent_ad_view on create. Each case hands its action to a helper from the base activity or
 * PackageUtils. Leaving goes through showAdThenFinish instead of a plain finish.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdConfig;
import com.landaria.videoeditor.videotomp3.R;

import unnamed.PackageUtils;

public class SettingsActivity extends SuperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentStatusBar();

        setContentView(R.layout.activity_settings);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
        findViewById(R.id.btn_more_apps).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);

        // adViewConfig and largeAdListener are inherited fields. The ad fills the parent_ad_view
        // container.
        showAdWithListeners(R.id.parent_ad_view, adViewConfig, largeAdListener);
    }

    @Override
    public void onBackPressed() {
        // Back passes the negated AdConfig.BACK_ACTION_CODE to showAdThenFinish, unlike the promo screen,
        // which passes 0.
        showAdThenFinish(-AdConfig.BACK_ACTION_CODE);
    }

    @Override
    public void onClick(View view) {
        // Any id without a case falls through with no action.
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.btn_rate:
                showRateDialog(false);
                break;

            case R.id.btn_feedback:
                sendFeedbackEmail();
                break;

            case R.id.btn_share:
                // Shares a store URL built from this app's package name as plain text.
                shareText(PackageUtils.buildPackageUrl(getPackageName()));
                break;

            case R.id.btn_more_apps:
                PackageUtils.openLink(this, getString(R.string.text__publisher_name));
                break;

            case R.id.btn_privacy_policy:
                PackageUtils.openUrl(this, AdConfig.PRIVACY_POLICY_URL);
                break;

            case R.id.btn_about:
                showAboutDialog();
                break;
        }
    }

    private void showAboutDialog() {
        // The version shown is a literal string, not one read from the installed package.
        View content = getLayoutInflater().inflate(R.layout.dialog_layout_about_view, null);
        ((TextView) content.findViewById(R.id.app_version)).setText("1.1.9");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(content)
                .create();

        // This button does not dismiss the dialog, so the dialog is still open when the user
        // returns from the email app.
        content.findViewById(R.id.btnFeedback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });


        dialog.show();
    }

    /**
     * Wraps the text in an ACTION_SEND chooser. Any throwable raised while starting it is ignored.
     */
    public void shareText(String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, getString(R.string.text_share_via)));
        } catch (Throwable ignored) {
        }
    }
}
