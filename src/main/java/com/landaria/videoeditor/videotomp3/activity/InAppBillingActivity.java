/*
 * Runs the premium upsell around an interstitial ad that a caller hands to handleAdRequest. The ad
 * is kept in a shared field while a premium dialog offers a rewarded ad, an in-app purchase, or
 * closing. Choosing purchase builds a fresh BillingProcessor, and its onBillingInitialized
 * callback starts buying premiumSku. The purchase and restore callbacks store the premium flag
 * through NetworkChecker.setPremium. Each path that finishes the ad first checks the field for
 * null and clears it afterwards, adding a "vip", "bonus" or "rewarded" extra depending on the path
 * taken.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdListener;
import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.InterstitialAd;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AppFlags;

import java.util.Random;

import unnamed.ActivityStateUtil;
import unnamed.NetworkChecker;
import unnamed.NetworkUtils;
import unnamed.PromoPrefs;
import unnamed.ToastHelper;

public class InAppBillingActivity extends PermissionActivity implements BillingProcessor.IBillingHandler {
    /**
     * Product id bought once billing is ready; purchase callbacks compare against it to decide
     * whether premium was bought.
     */
    private final String premiumSku = "sku_premium";
    private final String licenseKey = "YOUR_LICENSE_KEY";
    /**
     * Non-null only between showPermissionDialog and the next release, so every callback
     * null-checks it.
     */
    private BillingProcessor billingProcessor;
    /**
     * Set by handleAdRequest and cleared by whichever dialog path finishes the ad.
     */
    InterstitialAd interstitialAd;
    /**
     * Used only by the bonus roll in offerRewardedAd.
     */
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the billing processor, if one was created, when the activity is torn down.
        releaseBillingProcessor();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor gets the first chance at the result, and super sees it only when a
        // processor exists and reports the result as unhandled.
        if (billingProcessor != null && !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Billing callbacks can arrive after the activity has ended, and showing dialogs then
        // would need a window that is gone.
        if (ActivityStateUtil.isFinishingOrDestroyed(this)) {
            return;
        }

        // Store the purchase state
        boolean purchased = productId.equals(premiumSku);
        // Stores true only for premiumSku; any other product id stores false.
        NetworkChecker.setPremium(this, purchased);

        if (interstitialAd != null) {
            // For premium, the ad is finished with the "vip" extra only once the user dismisses
            // the upgraded dialog.
            if (purchased) {
                showUpgradedDialog(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (interstitialAd != null) {
                            interstitialAd.putExtra("vip", "1");
                            interstitialAd.finish();
                            interstitialAd = null;
                        }
                    }
                });
            } else {
                // Another product was purchased, release the pending ad
                interstitialAd.finish();
                interstitialAd = null;
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        if (ActivityStateUtil.isFinishingOrDestroyed(this)) {
            return;
        }

        // Store the purchase state of the premium product
        boolean purchased = false;
        if (billingProcessor != null) {
            // Reads the restored purchase history; with no processor, false is stored.
            purchased = billingProcessor.isPurchased(premiumSku);
        }
        NetworkChecker.setPremium(this, purchased);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (ActivityStateUtil.isFinishingOrDestroyed(this)) {
            return;
        }

        // Any failure while building or showing the error dialog is swallowed.
        try {
            showBillingErrorDialog();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onBillingInitialized() {
        if (billingProcessor != null) {
            // Starts the purchase as soon as billing is ready, so creating a processor is what
            // actually opens the purchase flow.
            billingProcessor.purchase(this, premiumSku);
        }
    }

    /**
     * Despite its name, this shows no dialog: it rebuilds the billing processor, and initialize
     * leads to onBillingInitialized and the purchase.
     */
    private void showPermissionDialog() {
        // Destroy before re-init
        releaseBillingProcessor();

        // Create and initialize a new billing processor
        billingProcessor = BillingProcessor.newBillingProcessor(this, licenseKey, this);
        billingProcessor.initialize();
    }

    private void releaseBillingProcessor() {
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
    }

    private void showBillingErrorDialog() {
        View messageView = getLayoutInflater().inflate(R.layout.dialog_layout_ad_error_view, null, false);
        ImageView img_cover = (ImageView) messageView.findViewById(R.id.img_cover);
        TextView text_message = (TextView) messageView.findViewById(R.id.text_message);

        img_cover.setImageResource(R.drawable.ic_payment_method_xdp);
        text_message.setText(R.string.dialog_message_billing_error);

        // Dismissing the error dialog releases the processor, so the next purchase attempt starts
        // from a new one.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(messageView)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        releaseBillingProcessor();
                    }
                })
                .create();
        // When notifications are off, the dialog is built but never shown, its dismiss listener
        // never runs, and the processor stays until the next rebuild or onDestroy.
        if (AppFlags.notificationsEnabled) {
            dialog.show();
        }
    }

    /**
     * The close icon and the OK button both dismiss the dialog, which triggers the caller's
     * dismiss listener.
     */
    protected void showUpgradedDialog(DialogInterface.OnDismissListener listener) {
        View messageView = getLayoutInflater().inflate(R.layout.dialog_layout_upgraded_view, null, false);
        View img_close = messageView.findViewById(R.id.img_close);
        View btn_ok = messageView.findViewById(R.id.btn_ok);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(messageView)
                .setOnDismissListener(listener)
                .create();

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                } catch (Throwable ignored) {
                }
            }
        };
        img_close.setOnClickListener(listener1);
        btn_ok.setOnClickListener(listener1);
        dialog.show();
    }

    /**
     * Only informs the user; the held ad is left untouched.
     */
    private void showAdErrorDialog() {
        new AlertDialog.Builder(this)
                .setView(R.layout.dialog_layout_ad_error_view)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .show();
    }

    /**
     * Only the OK button finishes the ad with the "bonus" extra; any other way of closing the
     * dialog leaves the ad held.
     */
    private void showAdBonusDialog() {
        new AlertDialog.Builder(this)
                .setView(R.layout.dialog_layout_ad_bonus_view)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (interstitialAd != null) {
                            interstitialAd.putExtra("bonus", "1");
                            interstitialAd.finish();
                            interstitialAd = null;
                        }
                    }
                })
                .show();
    }

    /**
     * Every ad event, whatever its value, ends in exactly one of two dialogs: bonus or error.
     */
    private void offerRewardedAd() {
        showRewardedAd(interstitialAd, new AdListener() {
            @Override
            public void onAdEvent(AdNetwork network, String event) {
                // Check if network connected & in range
                int currentCount = PromoPrefs.getRewardedBonus(InAppBillingActivity.this, 1);
                boolean bonus = NetworkUtils.isNetworkConnected(InAppBillingActivity.this)
                        && currentCount <= 3 && random.nextInt(200) % 3 == 0;
                if (bonus) {
                    // Increment count & show bonus dialog
                    PromoPrefs.setRewardedBonus(InAppBillingActivity.this, ++currentCount);
                    showAdBonusDialog();
                } else {
                    showAdErrorDialog();
                }
            }
        });
    }

    /**
     * Replaces any previously held ad. The watch-ad button appears only when the request succeeded
     * and notifications are on, and the premium button only when firstLaunch is set. With both
     * flags off, no dialog is shown and the ad is finished at once.
     */
    protected void handleAdRequest(boolean success, InterstitialAd ad) {
        // Save advertisement object for next processing
        interstitialAd = ad;

        // Action: show premium dialog if any of its options is enabled
        if (AppFlags.notificationsEnabled || AppFlags.firstLaunch) {
            showPremiumDialog(success && AppFlags.notificationsEnabled, AppFlags.firstLaunch, new PremiumDialogListener() {
                @Override
                public void onChoice(boolean showRewardedAd, boolean showBillingDialog) {
                    // The close icon reports (false, false), which falls through to the cancel
                    // branch.
                    if (showRewardedAd) {
                        // Action: watch advertisement video
                        if (NetworkUtils.isNetworkConnected(InAppBillingActivity.this)) {
                            offerRewardedAd();
                        } else {
                            ToastHelper.show(InAppBillingActivity.this, R.string.toast_error);
                        }
                    } else if (showBillingDialog) {
                        // Action: start in-app billing
                        showPermissionDialog();
                    } else if (interstitialAd != null) {
                        // Action: cancel dialog (continue app)
                        interstitialAd.finish();
                        interstitialAd = null;
                    }
                }
            });
        } else if (interstitialAd != null) {
            // Mark the ad as rewarded and release it
            interstitialAd.putExtra("rewarded", "1");
            interstitialAd.finish();
            interstitialAd = null;
        }
    }

    protected void testPostGetPremium(boolean show) {
    }

    /**
     * Base listener whose onChoice does nothing; handleAdRequest overrides it with the real
     * handling.
     */
    class PremiumDialogListener {
        public void onChoice(boolean watchAd, boolean purchase) {

        }
    }

    private void showPremiumDialog(boolean showRewardedOption, boolean showInAppBillingOption,
                                   final PremiumDialogListener listener) {
        View messageView = getLayoutInflater().inflate(R.layout.dialog_layout_premium_view, null, false);
        View img_close = messageView.findViewById(R.id.img_close);
        TextView btn_watch_ad = (TextView) messageView.findViewById(R.id.btn_watch_ad);
        View btn_get_premium = messageView.findViewById(R.id.btn_get_premium);

        btn_watch_ad.setVisibility(showRewardedOption ? View.VISIBLE : View.GONE);
        btn_get_premium.setVisibility(showInAppBillingOption ? View.VISIBLE : View.GONE);

        // Because the dialog is not cancelable, it closes only through its three views, and each
        // of them reports a choice before dismissing.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(messageView)
                .setCancelable(false)
                .create();

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int buttonId = v.getId();
                    if (listener != null) {
                        // The close icon's id matches neither button, so it produces (false,
                        // false).
                        listener.onChoice(buttonId == R.id.btn_watch_ad, buttonId == R.id.btn_get_premium);
                    }
                    // Dismissed after onChoice, so a dialog opened by the choice is already on its
                    // way while this one closes.
                    dialog.dismiss();
                } catch (Throwable ignored) {
                }
            }
        };
        img_close.setOnClickListener(listener1);
        btn_watch_ad.setOnClickListener(listener1);
        btn_get_premium.setOnClickListener(listener1);
        dialog.show();
    }
}
