/*
 * Builds one shared mediator on the first call, choosing the variant by the renderer's type; every
 * later call returns that same instance and ignores its arguments.
 */
package unnamed;

import android.content.Context;

public class AdMediatorFactory {
    private static AdMediator instance;

    public static AdMediator getMediator(final Context context, final NativeAdRenderer renderer) {
        synchronized (AdMediatorFactory.class) {
            if (instance == null) {
                instance = (renderer instanceof RemoteAdConfig)
                        ? new NewRewardedVideoMediator(context)
                        : new LegacyRewardedVideoMediator(context);
            }
        }
        return instance;
    }
}
