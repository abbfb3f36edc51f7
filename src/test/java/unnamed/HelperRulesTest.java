package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import java.io.File;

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
        PrefHelper.putString(app, "SPLASH_AD", "true");
        assertTrue(PrefHelper.getBoolean(app, "SPLASH_AD", false));
    }

    @Test
    public void eachOutputFolderNameIsOneCreatedFolder() {
        Application app = RuntimeEnvironment.getApplication();
        File saved = FileUtils.getDirectory(app, "Video2Mp3/audio");   // editors save here
        File listed = FileUtils.getDirectory(app, "Video2Mp3/audio");  // My media lists this
        assertTrue(saved.isDirectory());
        assertEquals(saved, listed);
        assertFalse(saved.equals(FileUtils.getDirectory(app, "Video2Mp3/video")));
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
        assertTrue(PermissionUtils.shouldShowRationale(activity, permissions));
        assertFalse(PermissionUtils.handlePermissionResult(activity, permissions,
                new int[]{PackageManager.PERMISSION_DENIED}));
        // Asked before and no rationale: the dialog offers the settings page instead.
        assertFalse(PermissionUtils.shouldShowRationale(activity, permissions));
    }
}
