/*
 * Checks small rules of the helper classes: the premium flag against the install source, a
 * preference stored as text but read as a boolean, and the My Media screen listing the folder the
 * editors save to. It also checks the package link builder with its empty prefix table and how a
 * denied permission is remembered. Each test uses the application or a fresh activity and shares
 * no setup.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.activity.MyConvertActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void premiumSurvivesOnlyAPlayStoreInstall() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(NetworkChecker.isPremium(app));
        NetworkChecker.setPremium(app, true);   // as InAppBillingActivity after a purchase
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The application's onCreate runs again after each installer change, so the flag is
        // checked afresh: with the Play Store installer the stored true holds, and with any other
        // installer it then reads false.
        app.onCreate();
        assertTrue(NetworkChecker.isPremium(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store");
        app.onCreate();
        assertFalse(NetworkChecker.isPremium(app));
    }

    @Test
    public void splashAdWrittenAsTextIsReadAsFlag() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PrefHelper.getBoolean(app, "SPLASH_AD", false));
        // The value is stored as the string "true", yet getBoolean reports true.
        PrefHelper.putString(app, "SPLASH_AD", "true");
        assertTrue(PrefHelper.getBoolean(app, "SPLASH_AD", false));
    }

    @Test
    public void myMediaListsTheFolderTheEditorsSaveTo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // CutterAudio, SingleConvert, MultiConvert and ConcatAudio save into this folder name.
        MediaFixtures.audio(FileUtils.getDirectory(app, "Video2Mp3/audio"), "saved.mp3", 2);
        final Activity myMedia = Robolectric.buildActivity(MyConvertActivity.class).setup().get();
        // The check is polled because the adapter may be set or filled after setup; the wait ends
        // when the adapter holds exactly the one saved file.
        MediaFixtures.idleUntil(() -> {
            RecyclerView list = myMedia.findViewById(R.id.recycler_listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void packageUtilsLoadsWithItsTableEmpty() {
        // The hidden prefixes stay empty, so only the package name is left.
        assertEquals("com.example", PackageUtils.buildPackageUrl("com.example"));
    }

    @Test
    public void deniedPermissionIsRememberedAsAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Before any request, the rationale check answers true.
        assertTrue(PermissionUtils.shouldShowRationale(activity, permissions));
        // A denial makes handlePermissionResult return false and records the permission as asked.
        assertFalse(PermissionUtils.handlePermissionResult(activity, permissions,
                new int[]{PackageManager.PERMISSION_DENIED}));
        // Asked before and no rationale: the dialog offers the settings page instead.
        assertFalse(PermissionUtils.shouldShowRationale(activity, permissions));
    }
}
