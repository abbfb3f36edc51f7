package unnamed;

import android.os.Bundle;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdRequestListener;

/**
 * Mediates a rewarded video across networks: requestAd requests one and reports the result,
 * showAd shows the loaded one.
 */
public interface AdMediator {

    void restoreState(Bundle savedInstanceState);

    void saveState(Bundle outState);

    void pause();

    void resume();

    void destroy();

    void requestAd(AdRequestListener listener);

    void showAd(AdCallback callback);

    boolean isReady();
}
