package unnamed;

import android.app.Activity;
import android.os.Build;

public class ActivityStateUtil {

    /**
     * True when there is no activity, or it is finishing or destroyed: no UI work should follow.
     */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }
}
