/*
 * Declares what a native ad renderer offers: rendering banners and native items into given
 * containers from an AdRequest, following the host screen through pause, resume, save, restore and
 * destroy calls, showing interstitials with a dismiss callback in several ways, and holding
 * primary and secondary AdNetwork lists that can be updated, cleared, counted and indexed.
 */
package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.appsupport.internal.ads.AdNetwork;

import java.util.List;
import java.util.Map;

/**
 * Interface only. The lifecycle methods take the containers as a map keyed by string.
 */
public interface NativeAdRenderer {

    boolean isLoading();

    void renderBanner(ViewGroup zoneContainer, AdRequest options);

    void restoreState(boolean setup, Bundle bundle);

    void pause(boolean hidden, Map<String, ViewGroup> containers);

    boolean isAdReady();

    /**
     * The showInterstitial methods take the dismiss callback the renderer is handed.
     */
    void showInterstitialFrom(AdDismissCallback dismissCallback, List<AdNetwork> preferredNetworks);

    void resume(boolean visible, Map<String, ViewGroup> containers);

    void saveState(boolean hidden, Bundle state);

    void recycle();

    void destroy(boolean animated, Map<String, ViewGroup> containers);

    boolean isChanceHit(int chance);

    boolean isEitherChanceHit(int firstChance, int secondChance);

    void update(List<AdNetwork> primaryAds, List<AdNetwork> secondaryAds, boolean twoLaps, boolean isEnabled);

    void clear();

    int getCount(boolean secondaryAds);

    AdNetwork getAdAt(int index, boolean secondaryAds);

    void renderNative(ViewGroup zoneItem, AdRequest options);

    void showInterstitial(AdDismissCallback dismissCallback, boolean active);

    void showInterstitialByChance(AdDismissCallback dismissCallback, int chance);
}
