package unnamed;

import android.os.Bundle;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdRequestListener;

/**
 * Mediates a rewarded video across networks: addListener requests one and reports the result,
 * dispatchListener shows the loaded one.
 */
public interface AdMediator {

    void restoreState(Bundle savedInstanceState);

    void saveState(Bundle outState);

    void pause();

    void resume();

    void destroy();

    void addListener(AdRequestListener listener);

    void dispatchListener(AdCallback callback);

    boolean isReady();
}
