/*
 * Checks under Robolectric which premium and purchase rules the app keeps. MyApplication.onCreate
 * sets or clears AppFlags.firstLaunch depending on whether the Play billing service resolves and
 * on the stored premium state. InAppBillingActivity grants premium only for certain product ids.
 * The premium dialog shows only the buttons that the flags and the ad allow. offerPlayBilling
 * registers the billing bind intent with the shadow package manager, so it must run before
 * onCreate for the flag to come out true. AppFlags fields are static, so each test sets the ones
 * it reads.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.InterstitialAd;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.NetworkChecker;

/**
 * The premium and purchase checks of the shell: nothing but a verified purchase of
 * sku_premium makes a user premium.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumRulesTest {

    /** Makes the Play billing service resolvable, as on a device with the Play Store. */
    static void offerPlayBilling(Application app) {
        // Registering a resolve result for this action and package lets a later onCreate see the
        // billing service as present. Without it, the flag in the first test stays false.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
    }

    @Test
    public void premiumButtonIsOfferedOnlyToNonPremiumUsersWithPlayBilling() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertFalse(AppFlags.firstLaunch);          // no Play billing on the host
        offerPlayBilling(app);
        app.onCreate();
        assertTrue(AppFlags.firstLaunch);

        // A Play Store installer and a stored premium state are both in place before the second
        // onCreate, which turns the flag back to false so a premium user is not offered the button
        // again.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        NetworkChecker.setPremium(app, true);       // this test's own call, as a purchase
        app.onCreate();
        assertFalse(AppFlags.firstLaunch);
    }

    @Test
    public void onlyThePremiumSkuMakesPremiumAndARestoreWithoutBillingRevokesIt() {
        Application app = RuntimeEnvironment.getApplication();
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        // Purchase data is null in both calls, so only the product id decides: an unrelated sku
        // leaves premium off and sku_premium turns it on.
        activity.onProductPurchased("sku_other", null);
        assertFalse(NetworkChecker.isPremium(app));
        activity.onProductPurchased("sku_premium", null);
        assertTrue(NetworkChecker.isPremium(app));
        // Restoring history when no billing service backs the activity clears the premium state
        // the previous purchase set.
        activity.onPurchaseHistoryRestored();
        assertFalse(NetworkChecker.isPremium(app));
    }

    @Test
    public void premiumDialogOffersOnlyWhatTheFlagsAllow() {
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        // With both flags false, neither path is on offer, so a rewarded request skips the dialog
        // and releases the ad with its rewarded extra set to "1".
        AppFlags.firstLaunch = false;
        AppFlags.notificationsEnabled = false;
        InterstitialAd ad = new InterstitialAd(AdNetwork.ADM);
        activity.handleAdRequest(true, ad);         // no dialog: the ad is released as rewarded
        assertEquals("1", ad.getExtra("rewarded"));
        assertTrue(ad.isFinished());

        AppFlags.notificationsEnabled = true;
        // With notificationsEnabled true, the same kind of request opens the dialog instead of
        // releasing the ad.
        activity.handleAdRequest(false, new InterstitialAd(AdNetwork.ADM));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_watch_ad).getVisibility());   // no ad loaded
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_get_premium).getVisibility()); // no billing
    }
}
