package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.appsupport.internal.ads.AdNetwork;

import java.util.List;
import java.util.Map;

/**
 * Interface only. The visibility methods take the containers as a map keyed by string.
 */
public interface NativeAdRenderer {

    boolean isLoading();

    void render(ViewGroup zoneContainer, AdRequest options);

    void restoreState(boolean setup, Bundle bundle);

    void setHidden(boolean hidden, Map<String, ViewGroup> containers);

    boolean isEmpty();

    /**
     * The attach and setActive methods take the dismiss callback the renderer is handed.
     */
    void attachAll(AdDismissCallback dismissCallback, List<AdNetwork> logicalAds);

    void setVisibility(boolean visible, Map<String, ViewGroup> containers);

    void saveState(boolean hidden, Bundle state);

    void recycle();

    void updateVisibility(boolean animated, Map<String, ViewGroup> containers);

    boolean isVisible(int index);

    boolean isRangeVisible(int start, int end);

    /**
     * primarlyAds is the parameter's name as written.
     */
    void update(List<AdNetwork> primarlyAds, List<AdNetwork> secondaryAds, boolean isShown, boolean isEnabled);

    void clear();

    int getCount(boolean secondaryAds);

    AdNetwork getAdAt(int index, boolean secondaryAds);

    void renderOverlay(ViewGroup zoneItem, AdRequest options);

    void setActive(AdDismissCallback dismissCallback, boolean active);

    void attachAt(AdDismissCallback dismissCallback, int spaceIndex);
}
