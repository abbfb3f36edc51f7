package com.android.appsupport.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.activity.MenuActivity;
import com.landaria.videoeditor.videotomp3.activity.MyConvertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad jobs of the menu, from the app's own screens on the stand-in SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void menuSlotInterstitialAndPremiumOffer() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        settle();

        // the native slot holds the network's ad
        ViewGroup slot = menu.findViewById(R.id.parent_ad_view);
        assertTrue(slot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // a feature button passes the interstitial gate, then the feature opens
        menu.findViewById(R.id.btn_my_media).performClick();
        settle();
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !MyConvertActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);

        // the premium button requests a rewarded video; once it has loaded the premium dialog
        // offers to watch it
        menu.findViewById(R.id.img_get_premium).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_watch_ad).getVisibility());
    }
}
