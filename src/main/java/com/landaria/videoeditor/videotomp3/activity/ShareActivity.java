/*
 * Adds share buttons for one output file on top of the ffmpeg screen. A subclass calls initShare
 * with the file and its MIME type; initShare reveals share_view and connects the buttons. Each app
 * button checks that its package can be launched and then sends the file through shareToApp;
 * otherwise a toast names the missing app. The "more" button calls shareToApp with null to get an
 * open chooser.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.landaria.videoeditor.videotomp3.R;

import java.io.File;

import unnamed.PackageUtils;
import unnamed.ToastHelper;

public class ShareActivity extends FFmpegActivity implements View.OnClickListener {
    /**
     * initShare sets this field and mimeType, and shareToApp reads both. initShare must therefore
     * run before any share button is tapped.
     */
    File shareFile;
    String mimeType;

    protected void initShare(String mimeType, File file){
        this.mimeType = mimeType;
        this.shareFile = file;
        findViewById(R.id.share_view).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_twitter).setOnClickListener(this);
        findViewById(R.id.btn_instagram).setOnClickListener(this);
        findViewById(R.id.btn_messenger).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        final View zaloButton = findViewById(R.id.btn_zalo);
        zaloButton.setOnClickListener(this);
        // The Zalo button is hidden unless that app can be launched. The other app buttons stay
        // visible and report a missing app with a toast.
        zaloButton.setVisibility(PackageUtils.canLaunchPackage(this, "com.zing.zalo") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_facebook:
                shareToFacebook();
                break;

            case R.id.btn_instagram:
                shareToInstagram();
                break;

            case R.id.btn_zalo:
                shareToZalo();
                break;

            case R.id.btn_messenger:
                shareToMessenger();
                break;

            case R.id.btn_twitter:
                shareToTwitter();
                break;

            case R.id.btn_more:
                shareToApp(null);
                break;
        }
    }

    protected void shareToFacebook() {
        if (PackageUtils.canLaunchPackage(this, "com.facebook.katana")) {
            shareToApp("com.facebook.katana");
        } else {
            showAppNotFound("FaceBook");
        }
    }

    protected void shareToTwitter() {
        if (PackageUtils.canLaunchPackage(this, "com.twitter.android")) {
            shareToApp("com.twitter.android");
        } else {
            showAppNotFound("Twitter");
        }
    }

    protected void shareToInstagram() {
        if (PackageUtils.canLaunchPackage(this, "com.instagram.android")) {
            shareToApp("com.instagram.android");
        } else {
            showAppNotFound("Instagram");
        }
    }

    protected void shareToMessenger() {
        if (PackageUtils.canLaunchPackage(this, "com.facebook.orca")) {
            shareToApp("com.facebook.orca");
        } else {
            showAppNotFound("Messenger");
        }
    }

    protected void shareToZalo() {
        if (PackageUtils.canLaunchPackage(this, "com.zing.zalo")) {
            shareToApp("com.zing.zalo");
        } else {
            showAppNotFound("Zalo");
        }
    }

    /**
     * Share to app
     * @param packageName target app package, or empty to let the user choose any app
     */
     protected void shareToApp(String packageName){
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // setPackage limits the targets to that one app. With null or empty, any app that
            // accepts the type is offered.
            if(!TextUtils.isEmpty(packageName)) {
                share.setPackage(packageName);
            }

            share.setType(this.mimeType);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.shareFile));

            share.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The intent goes through a chooser even when a package is set.
            startActivity(Intent.createChooser(share, getString(R.string.text_share_via)));
        } catch (Exception e) {
            // Any exception while building or starting the share shows a generic error toast.
            ToastHelper.show(this, R.string.toast_error);
        }
    }

    private void showAppNotFound(String appName) {
        // The app name is filled into the toast_app_not_found format string.
        ToastHelper.show(this, getString(R.string.toast_app_not_found, appName));
    }
}
