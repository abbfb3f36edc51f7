/*
 * Base activity that puts storage access behind a custom dialog. Subclasses call
 * requestStoragePermission and override onPermissionGranted, and may also change getPermissions or
 * getPermissionMessageRes. If both storage permissions are already held, the callback runs at
 * once. Otherwise a dialog either starts the system request or sends the user to the app's
 * settings page. The system result comes back through onRequestPermissionsResult, which calls
 * onPermissionGranted only when PermissionUtils accepts the grant. The native setup runs on every
 * create.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.landaria.videoeditor.videotomp3.R;

import unnamed.ActivityStateUtil;
import unnamed.PermissionUtils;

public class PermissionActivity extends CleverAdActivity {

    /**
     * This request code ties the system permission prompt to onRequestPermissionsResult. Results
     * with any other code are ignored here.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_EXTERNAL_STORAGE = 6003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NativeLoader.native_setup(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result can arrive after the activity has started finishing. Returning early keeps
        // grant callbacks from running on a dead screen.
        if (ActivityStateUtil.isFinishingOrDestroyed(this)) {
            return;
        }

        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_EXTERNAL_STORAGE) {
            if (PermissionUtils.handlePermissionResult(this, permissions, grantResults)) {
                onPermissionGranted();
            }
        }
    }

    protected String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    /* Request Permission */
    protected void requestStoragePermission() {
        if (PermissionUtils.hasPermissions(this, getPermissions())) {
            onPermissionGranted();
        } else {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        // When this is true, the dialog hides the hint and labels the button Allow. When it is
        // false, the hint is shown and the button says Settings.
        final boolean canRequest = PermissionUtils.shouldShowRationale(this, getPermissions());

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_permission_view, null, false);
        final TextView title = dialogView.findViewById(R.id.text_title);
        final View hint = dialogView.findViewById(R.id.text_hint);
        final View close = dialogView.findViewById(R.id.img_close);
        final TextView allow = dialogView.findViewById(R.id.btn_ok);

        title.setText(getPermissionMessageRes());
        hint.setVisibility(canRequest ? View.GONE : View.VISIBLE);
        allow.setText(canRequest ? R.string.dialog_button_allow : R.string.mp_dialog_button_settings);

        // Because the dialog is not cancelable, the only ways out are the close image and the
        // button.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the close image and the button dismiss the dialog first. Only the button
                // goes on.
                dialog.dismiss();

                if (view.getId() != R.id.btn_ok) {
                    return;
                }

                if (canRequest) {
                    // Below API 23 the request is skipped, so tapping Allow does nothing more
                    // there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(PermissionActivity.this, getPermissions(), MY_PERMISSIONS_REQUEST_ACCESS_EXTERNAL_STORAGE);
                    }
                } else {
                    // Open app settings
                    try {
                        // This opens this app's details screen. A grant made there is not reported
                        // to onRequestPermissionsResult, so this path never calls
                        // onPermissionGranted.
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Throwable ignored) {
                    }
                }
            }
        };

        close.setOnClickListener(listener);
        allow.setOnClickListener(listener);

        dialog.show();
    }

    protected int getPermissionMessageRes() {
        return R.string.dialog_message_grant_permission;
    }

    /**
     * Empty hook. Subclasses put the work that needs storage here.
     */
    protected void onPermissionGranted() {
    }
}
