package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Splash screens run full screen.
 */
public class SplashHelper {

    public static void prepare(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
