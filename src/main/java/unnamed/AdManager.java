/*
 * Drives an activity's ads. Slot calls first draw the request's default through its callback, then
 * hand the slot to AdSlotManager to try the networks; interstitial calls go to
 * InterstitialAdManager. AdManagerBase, given this manager, updates the shared loading flag and
 * per-network back-off. The stored dismiss callback links a show call to the later close event: it
 * is set before a show attempt and cleared on close, on a failed show, on clear and on destroy.
 * Lifecycle calls pause, resume and destroy the AdMob view in each given container and forward to
 * the interstitial manager.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.activity.AdActivity;

import java.util.List;
import java.util.Map;

/**
 * The ad display of an activity: slot ads through an AdSlotManager, interstitials through an
 * InterstitialAdManager. A dismiss callback handed to it runs once, when the shown interstitial
 * closes, or at once when none is shown.
 */
abstract class AdManager implements NativeAdRenderer, AdHost {

    /**
     * Set false by AdManagerBase on load or failure, by onNoAdAvailable and by clear; isLoading
     * reports it.
     */
    boolean interstitialLoading;
    /**
     * isAdReady checks all three held interstitials; destroy releases them and then nulls them.
     */
    AdmInterstitialAd admInterstitial;
    FacebookInterstitialAd fanInterstitial;
    DfpInterstitialAd dfpInterstitial;

    /**
     * Bound to the main looper, so work posted through getHandler runs on the UI thread whatever
     * thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Per-network load back-off keyed by the network's name: a failure is recorded, a load clears
     * the record, and canLoad asks it.
     */
    private final FrequencyLimiter frequencyLimiter = new FrequencyLimiter();
    private final AdActivity activity;
    private final AdSlotManager slotManager;
    private final InterstitialAdManager interstitialManager;

    // the callback of the interstitial being shown
    private AdDismissCallback dismissCallback;

    AdManager(AdActivity activity) {
        this.activity = activity;
        slotManager = new AdSlotManager(this);
        interstitialManager = new InterstitialAdManager(this);
    }

    /**
     * Events of the interstitial networks.
     */
    interface AdManagerCallback {
        void onAdLoaded(AdNetwork network);

        void onAdFailed(AdNetwork network, String errorMessage);

        void onAdClicked(AdNetwork network);

        void onAdClosed(AdNetwork network);

        void onAdOpened(AdNetwork network);

        void onAdImpression(AdNetwork network);
    }

    /**
     * Keeps the host's loading flag and the back-off of each network, and tells the shown
     * interstitial's callback when it opens and closes.
     */
    static class AdManagerBase implements AdManagerCallback {
        private final AdManager host;

        AdManagerBase(AdManager host) {
            this.host = host;
        }

        @Override
        public void onAdLoaded(AdNetwork network) {
            // A successful load ends loading and clears this network's record in the limiter.
            host.interstitialLoading = false;
            host.frequencyLimiter.clearLoadRecord(network.name());
            AdLog.info(network.name() + ", Interstitial loaded");
        }

        @Override
        public void onAdFailed(AdNetwork network, String errorMessage) {
            host.interstitialLoading = false;
            // A failure records the network in the limiter, which canLoad consults before the next
            // attempt.
            host.frequencyLimiter.recordLoad(network.name());
            AdLog.error(network.name() + ", Interstitial failed: " + errorMessage);
        }

        @Override
        public void onAdClicked(AdNetwork network) {
            AdLog.info(network.name() + ", Interstitial clicked");
        }

        @Override
        public void onAdClosed(AdNetwork network) {
            // The callback is taken and cleared before it is called. A callback that starts
            // another show therefore sets a fresh one that is not wiped, and a repeated close
            // event fires nothing.
            AdDismissCallback callback = host.dismissCallback;
            host.dismissCallback = null;
            if (callback != null) callback.onAdDismissed();
        }

        @Override
        public void onAdOpened(AdNetwork network) {
            // Opening only notifies and does not clear the callback, because the close event still
            // needs it.
            if (host.dismissCallback != null) host.dismissCallback.onAdShown();
        }

        @Override
        public void onAdImpression(AdNetwork network) {
            AdLog.info(network.name() + ", Interstitial impression");
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    Handler getHandler() {
        return handler;
    }

    void onNoAdAvailable() {
        interstitialLoading = false;
        AdLog.info("No interstitial available");
    }

    boolean canLoad(AdNetwork network) {
        return frequencyLimiter.canLoad(network.name());
    }

    boolean shouldReload() {
        return false;
    }

    private static void dismiss(AdDismissCallback callback) {
        if (callback != null) callback.onAdDismissed();
    }

    /********************************************************************************
     *                    NativeAdRenderer                                          *
     ********************************************************************************/

    @Override
    public boolean isLoading() {
        return interstitialLoading;
    }

    /**
     * A slot first gets its default ad from the callback's onLoad; a network ad that loads
     * replaces it, and when every network fails the default stays.
     */
    @Override
    public void renderBanner(ViewGroup zoneContainer, AdRequest options) {
        showDefault(zoneContainer, options, "banner");
        slotManager.showBannerAd(zoneContainer, options);
    }

    @Override
    public void renderNative(ViewGroup zoneItem, AdRequest options) {
        showDefault(zoneItem, options, "native");
        slotManager.showNativeAd(zoneItem, options);
    }

    @Override
    public void restoreState(boolean setup, Bundle bundle) {
        interstitialManager.onCreate(bundle);
    }

    @Override
    public void saveState(boolean hidden, Bundle state) {
        interstitialManager.onSaveInstanceState(state);
    }

    @Override
    public void pause(boolean hidden, Map<String, ViewGroup> containers) {
        // Each container's AdMob view is paused before the interstitial manager; resume does not
        // touch the interstitial manager.
        for (ViewGroup container : containers.values()) AdmSimpleRenderer.pauseAd(container);
        interstitialManager.onPause();
    }

    @Override
    public void resume(boolean visible, Map<String, ViewGroup> containers) {
        for (ViewGroup container : containers.values()) AdmSimpleRenderer.resumeAd(container);
    }

    @Override
    public void destroy(boolean animated, Map<String, ViewGroup> containers) {
        // Order: the views are destroyed, the interstitial manager is torn down, then each held
        // interstitial is released and nulled so that isAdReady reports false afterwards. Dropping
        // the dismiss callback means a close that arrives later calls nothing.
        for (ViewGroup container : containers.values()) AdmSimpleRenderer.destroyAd(container);
        interstitialManager.onDestroy();
        interstitialManager.release();
        AdReleaser.release(admInterstitial);
        AdReleaser.release(fanInterstitial);
        AdReleaser.release(dfpInterstitial);
        admInterstitial = null;
        fanInterstitial = null;
        dfpInterstitial = null;
        dismissCallback = null;
    }

    /**
     * Whether an interstitial is ready to be shown.
     */
    @Override
    public boolean isAdReady() {
        // True when any of the three exists and reports loaded; a null field is skipped.
        return (admInterstitial != null && admInterstitial.isLoaded())
                || (fanInterstitial != null && fanInterstitial.isLoaded())
                || (dfpInterstitial != null && dfpInterstitial.isLoaded());
    }

    @Override
    public void showInterstitialFrom(AdDismissCallback dismissCallback, List<AdNetwork> preferredNetworks) {
        // When blocked, the callback runs at once and nothing is stored.
        if (InvalidRequestChecker.isBlocked(getContext())) {
            dismiss(dismissCallback);
            return;
        }
        // Stored before the attempt so that an open or close event raised during it finds the
        // callback. If the attempt fails, the callback is cleared and run at once, so the caller
        // is not left waiting.
        this.dismissCallback = dismissCallback;
        if (!interstitialManager.tryShowAdFromPriority(preferredNetworks)) {
            this.dismissCallback = null;
            dismiss(dismissCallback);
        }
    }

    @Override
    public void recycle() {
        slotManager.releaseListeners(false);
    }

    /**
     * A chance above 0 asks for an interstitial (see BaseCleverActivity.getInterstitialChance).
     */
    @Override
    public boolean isChanceHit(int chance) {
        return chance > 0;
    }

    @Override
    public boolean isEitherChanceHit(int firstChance, int secondChance) {
        return isChanceHit(firstChance) || isChanceHit(secondChance);
    }

    /**
     * Sets the network order (the primary list for native slots and full-screen ads, the
     * secondary one for banners; with twoLaps native slots go through theirs twice) and, when
     * enabled, starts loading an interstitial.
     */
    @Override
    public void update(List<AdNetwork> primaryAds, List<AdNetwork> secondaryAds, boolean twoLaps, boolean isEnabled) {
        // twoLaps is passed for both of the slot manager's last two flags.
        slotManager.setAdPriority(primaryAds, secondaryAds, twoLaps, twoLaps);
        // The interstitial order uses the primary list only; a load starts only when isEnabled is
        // true.
        interstitialManager.loadAdPriority(primaryAds);
        if (isEnabled) interstitialManager.loadNextAd();
    }

    @Override
    public void clear() {
        dismissCallback = null;
        interstitialLoading = false;
    }

    @Override
    public int getCount(boolean secondaryAds) {
        // The flag is negated before it reaches the slot manager, so secondaryAds=false arrives as
        // true; getAdAt does the same.
        return slotManager.getAdCount(!secondaryAds);
    }

    @Override
    public AdNetwork getAdAt(int index, boolean secondaryAds) {
        return slotManager.getAdByIndex(index, !secondaryAds);
    }

    /**
     * Shows an interstitial when active and one is loaded; otherwise the callback runs at once.
     * Premium users get none.
     */
    @Override
    public void showInterstitial(AdDismissCallback dismissCallback, boolean active) {
        // When inactive or blocked, the callback runs at once and any callback already stored is
        // left as it is.
        if (!active || InvalidRequestChecker.isBlocked(getContext())) {
            dismiss(dismissCallback);
            return;
        }
        this.dismissCallback = dismissCallback;
        // Same store, try, and clear-on-failure sequence as showInterstitialFrom, but only an
        // already loaded ad is tried, with no network preference.
        if (!interstitialManager.tryShowLoadedAd()) {
            this.dismissCallback = null;
            dismiss(dismissCallback);
        }
    }

    @Override
    public void showInterstitialByChance(AdDismissCallback dismissCallback, int chance) {
        // Any positive chance shows an ad: chance 1 and chance 100 behave the same, while 0 or a
        // negative value dismisses at once.
        showInterstitial(dismissCallback, isChanceHit(chance));
    }

    /********************************************************************************
     *                    AdHost                                                    *
     ********************************************************************************/

    @Override
    public void setDefaultAdPriority() {
        AdLog.debug("AdManager: default ad priority");
    }

    @Override
    public void prepareSlot(ViewGroup parent, SlotListener listener, AdRequest config) {
        // Binds the listener to this request, replacing any earlier one; from then on the slot's
        // waterfall index is that request's state.
        listener.config = config;
    }

    /**
     * No network is to be tried: the slot's callback draws its default ad.
     */
    private void showDefault(ViewGroup parent, AdRequest config, String zone) {
        // The container is made visible before onLoad so that a default drawn into it can be seen.
        // A null container skips this step, and a null request or renderer skips the onLoad call;
        // zone is the slot kind passed on, e.g. "banner" from renderBanner.
        if (parent != null) parent.setVisibility(View.VISIBLE);
        if (config != null && config.getRenderer() != null) config.getRenderer().onLoad(parent, zone);
    }

    @Override
    public void showDefaultNativeBanner(ViewGroup parent, AdRequest config) {
        showDefault(parent, config, "native_banner");
    }

    @Override
    public void showDefaultNativeAd(ViewGroup parent, AdRequest config) {
        showDefault(parent, config, "native");
    }

    @Override
    public void showDefaultBannerAd(ViewGroup parent, AdRequest config) {
        showDefault(parent, config, "banner");
    }

    @Override
    public void showDefaultRectangleBanner(ViewGroup parent, AdRequest config) {
        showDefault(parent, config, "rectangle");
    }

    @Override
    public void showDefaultNetDisplay(ViewGroup parent, NetAdRequest config) {
        showDefault(parent, config, "net_display");
    }
}
