/*
 * Drives interstitial ads for a host AdManager across several ad networks in a priority order.
 * loadNextAd takes the network at adIndex from the shared AdPriority singleton, advances the index
 * and starts a load on that network. Every network's listener funnels its events through
 * callbackProxy into NetworkPriorityListener. On a failure that listener calls loadNextAd again
 * for the next network, and on a load or close it resets adIndex to 0. The APPNEXT and MAD ads are
 * held here, while the ADM, FAN and DFP ads and the interstitialLoading flag set by each reload
 * are fields of the host; tryShowLoadedAd and tryShowAdFromPriority display the first loaded ad
 * and restart loading when none is ready.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.AdPriority;
import com.android.internal.madsupport.ads.MadAdListener;
import com.android.internal.madsupport.ads.MadInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;

import java.util.List;

final class InterstitialAdManager {

    /**
     * Process-wide singleton that holds the priority list. Every method here checks it for null
     * and treats a missing instance as having no networks.
     */
    private final AdPriority adPriorityManager = AdPriority.getInstance();
    /**
     * Receives every forwarded ad event and applies the fallback to the next network. It is
     * created once, in the constructor.
     */
    private final NetworkPriorityListener priorityListener;
    /**
     * Owns the ADM, FAN and DFP ad objects, the interstitialLoading flag, the handler and the
     * canLoad/shouldReload checks used below.
     */
    private final AdManager adHost;

    /**
     * Created lazily on the first APPNEXT load and cleared by release().
     */
    private AppnextInterstitialAd appNextAd;
    /**
     * Created lazily on the first MAD load and cleared by release().
     */
    private MadInterstitialAd madAd;

    /**
     * Position of the next network to try in the priority list. loadNextAd increments it before
     * loading, so when that load fails the retry picks the following entry. A successful load, a
     * close, a show attempt that finds nothing, or running out of attempts resets it to 0.
     */
    private int adIndex;

    /**
     * Each per-network listener turns its SDK callbacks into the common AdManagerCallback calls,
     * tagged with its network, so failure and close handling live in one place.
     */
    private final AdEventListener appNextListener = new AdEventListener() {
        @Override
        public void onLoaded(String message) {
            callbackProxy.onAdLoaded(AdNetwork.APPNEXT);
        }

        @Override
        public void onError(String message) {
            callbackProxy.onAdFailed(AdNetwork.APPNEXT, message);
        }

        @Override
        public void onClosed() {
            // After a close, a new load starts on the same network so the next interstitial can be
            // ready. The reload* methods load; they never display.
            callbackProxy.onAdClosed(AdNetwork.APPNEXT);
            reloadAppNext();
        }

        @Override
        public void onClicked() {
            callbackProxy.onAdClicked(AdNetwork.APPNEXT);
        }

        @Override
        public void onOpened() {
            callbackProxy.onAdOpened(AdNetwork.APPNEXT);
        }
    };

    /**
     * Listener for the host's ADM ad. Its close callback also starts a reload of the same ad.
     */
    private final AdListener admListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            callbackProxy.onAdLoaded(AdNetwork.ADM);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The integer error code is turned into readable text before it is reported as a
            // failure.
            callbackProxy.onAdFailed(AdNetwork.ADM, AdMobErrorMessages.getMessage(errorCode));
        }

        @Override
        public void onAdClosed() {
            callbackProxy.onAdClosed(AdNetwork.ADM);
            reloadAdm();
        }

        @Override
        public void onAdOpened() {
            callbackProxy.onAdOpened(AdNetwork.ADM);
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the application is reported as a click for this network.
            callbackProxy.onAdClicked(AdNetwork.ADM);
        }

        @Override
        public void onAdImpression() {
            callbackProxy.onAdImpression(AdNetwork.ADM);
        }
    };

    /**
     * onInterstitialDisplayed maps to opened and onLoggingImpression maps to impression. A
     * dismissal reloads the FAN ad.
     */
    private final InterstitialAdListener fanListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // A null error object still reports a failure, with a fixed text in place of a
            // message.
            callbackProxy.onAdFailed(AdNetwork.FAN, adError != null ? adError.getErrorMessage() : "null message");
        }

        @Override
        public void onAdLoaded(Ad ad) {
            callbackProxy.onAdLoaded(AdNetwork.FAN);
        }

        @Override
        public void onAdClicked(Ad ad) {
            callbackProxy.onAdClicked(AdNetwork.FAN);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            callbackProxy.onAdOpened(AdNetwork.FAN);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            callbackProxy.onAdClosed(AdNetwork.FAN);
            reloadFan();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            callbackProxy.onAdImpression(AdNetwork.FAN);
        }
    };

    /**
     * Same mapping as admListener, tagged DFP, with a close reloading the host's DFP ad.
     */
    private final AdListener dfpListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            callbackProxy.onAdLoaded(AdNetwork.DFP);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            callbackProxy.onAdFailed(AdNetwork.DFP, AdMobErrorMessages.getMessage(errorCode));
        }

        @Override
        public void onAdClosed() {
            callbackProxy.onAdClosed(AdNetwork.DFP);
            reloadDfp();
        }

        @Override
        public void onAdOpened() {
            callbackProxy.onAdOpened(AdNetwork.DFP);
        }

        @Override
        public void onAdLeftApplication() {
            callbackProxy.onAdClicked(AdNetwork.DFP);
        }

        @Override
        public void onAdImpression() {
            callbackProxy.onAdImpression(AdNetwork.DFP);
        }
    };

    /**
     * Only load, click, close and failure exist on this listener, so MAD never reports an opening
     * or an impression.
     */
    private final MadAdListener madListener = new MadAdListener() {
        @Override
        public void onAdLoaded() {
            callbackProxy.onAdLoaded(AdNetwork.MAD);
        }

        @Override
        public void onAdClicked() {
            callbackProxy.onAdClicked(AdNetwork.MAD);
        }

        @Override
        public void onAdClosed() {
            callbackProxy.onAdClosed(AdNetwork.MAD);
            reloadMad();
        }

        @Override
        public void onAdFailed(String message) {
            callbackProxy.onAdFailed(AdNetwork.MAD, message);
        }
    };

    /**
     * Single entry point for events from every network and from this class's own error paths. Each
     * method forwards the event unchanged to priorityListener.
     */
    private final AdManager.AdManagerCallback callbackProxy = new AdManager.AdManagerCallback() {
        @Override
        public void onAdLoaded(AdNetwork network) {
            if (priorityListener != null) {
                priorityListener.onAdLoaded(network);
            }
        }

        @Override
        public void onAdFailed(AdNetwork network, String errorMessage) {
            if (priorityListener != null) {
                priorityListener.onAdFailed(network, errorMessage);
            }
        }

        @Override
        public void onAdClicked(AdNetwork network) {
            if (priorityListener != null) {
                priorityListener.onAdClicked(network);
            }
        }

        @Override
        public void onAdClosed(AdNetwork network) {
            if (priorityListener != null) {
                priorityListener.onAdClosed(network);
            }
        }

        @Override
        public void onAdOpened(AdNetwork network) {
            if (priorityListener != null) {
                priorityListener.onAdOpened(network);
            }
        }

        @Override
        public void onAdImpression(AdNetwork network) {
            if (priorityListener != null) {
                priorityListener.onAdImpression(network);
            }
        }
    };

    /**
     * Reports throttling as an ordinary failure. NetworkPriorityListener therefore reacts to it
     * like any other failed load and moves on to the next network.
     */
    private void notifyReloadTooFrequent(AdNetwork network) {
        callbackProxy.onAdFailed(network, "Ad was re-loaded too frequently. Try again it after 5s, 30s or bigger");
    }

    /**
     * Field initializers, including the AdPriority lookup and the listener objects, run before
     * this body assigns the host and creates the priority listener.
     */
    InterstitialAdManager(AdManager host) {
        this.adHost = host;
        this.priorityListener = new NetworkPriorityListener(host);
    }

    void onCreate(Bundle savedInstanceState) {
    }

    void onPause() {
    }

    void onSaveInstanceState(Bundle outState) {
    }

    void onDestroy() {
    }

    boolean hasHost() {
        return adHost != null;
    }

    /**
     * Resets adIndex so the next loadNextAd starts at the top of the new list. Without an
     * AdPriority instance it only logs, and later loads fall back to DEFAULT and report that no ad
     * is available.
     */
    void loadAdPriority(List<AdNetwork> networkList) {
        adIndex = 0;
        if (adPriorityManager != null) {
            adPriorityManager.load(getContext(), networkList);
        } else {
            AdLog.log(InterstitialAdManager.class.getSimpleName() + ", loadInterstitialAdPriority(): adPriority must not be null");
        }
    }

    /**
     * Only the two ads held by this class are dropped; the ADM, FAN and DFP objects stay on the
     * host. Nulling the fields makes the next APPNEXT or MAD load build a fresh instance.
     */
    void release() {
        AdReleaser.release(appNextAd);
        appNextAd = null;
        madAd = null;
    }

    /**
     * With no AdPriority the network stays DEFAULT. DEFAULT counts as no ad, just like null or
     * NONE, so the host is told that nothing is available.
     */
    void loadNextAd() {
        AdNetwork adNetwork = AdNetwork.DEFAULT;
        if (adPriorityManager != null) {
            adNetwork = adPriorityManager.getNetwork(adIndex, true);
        }
        if (adNetwork == null || AdNetwork.NONE == adNetwork || AdNetwork.DEFAULT == adNetwork) {
            adHost.onNoAdAvailable();
        } else if (!adHost.interstitialLoading) {
            // Advanced before the load begins. With the list FAN, ADM, the FAN entry at index 0
            // moves adIndex to 1, and if FAN fails the retry picks ADM at index 1.
            adIndex++;
            switch (adNetwork) {
                case APPNEXT:
                    loadAppNext();
                    break;
                case ADM:
                    loadAdm();
                    break;
                case FAN:
                    loadFan();
                    break;
                case DFP:
                    loadDfp();
                    break;
                case MAD:
                    loadMad();
                    break;
                // A network without a loader here ends the chain the same way an empty slot does.
                default:
                    adHost.onNoAdAvailable();
                    break;
            }
        } else {
            AdLog.log(InterstitialAdManager.class.getSimpleName() + ": Wait a moment beacause an interstitials is loading.");
        }
    }

    /**
     * Logs the network and the progress through the list, for example net ADM at index 2 of 3
     * enabled networks. The count shows as na when there is no AdPriority.
     */
    private void logLoadStatus(AdNetwork adNetwork) {
        AdLog.log(new StringBuilder()
                .append("clever method: Interstitials is loading or loaded")
                .append(" [net: ").append(adNetwork.name()).append(", index: ").append(adIndex).append("/").append(adPriorityManager != null ? adPriorityManager.getNetworkCount(true) : "na").append("]")
                .toString());
    }

    /**
     * Returns null when there is no host; the ad constructors below receive that value as it is.
     */
    private Context getContext() {
        Context context = null;
        if (adHost != null) {
            context = adHost.getContext();
        }
        return context;
    }

    /**
     * Builds the ad once, then checks in order. A host throttle gives a failure report. An ad that
     * is already loading or loaded is reloaded only when the host's shouldReload asks for it, and
     * is otherwise just logged. An idle ad is loaded.
     */
    private void loadAppNext() {
        try {
            if (appNextAd == null) {
                appNextAd = new AppnextInterstitialAd(getContext(), AdConfig.appnextPlacementId);
                appNextAd.setListener(appNextListener);
            }
            if (!adHost.canLoad(AdNetwork.APPNEXT)) {
                notifyReloadTooFrequent(AdNetwork.APPNEXT);
            } else if (appNextAd.isLoading() || appNextAd.isAdLoaded()) {
                if (adHost.shouldReload()) {
                    reloadAppNext();
                } else {
                    logLoadStatus(AdNetwork.APPNEXT);
                }
            } else {
                reloadAppNext();
            }
        } catch (Throwable t) {
            // Any exception, including one from construction, becomes a failure report, which
            // moves the chain on to the next network.
            callbackProxy.onAdFailed(AdNetwork.APPNEXT, t.getMessage());
        }
    }

    /**
     * Shared by the first load and by the close listener, and does nothing until loadAppNext has
     * created the ad. Setting interstitialLoading first makes loadNextAd and the reload step of
     * the show methods hold back while this load is pending.
     */
    private void reloadAppNext() {
        if (appNextAd != null) {
            try {
                adHost.interstitialLoading = true;
                appNextAd.setMute(AdConfig.interstitialMuted);
                appNextAd.setAutoPlay(true);
                appNextAd.loadAd();
                logLoadStatus(AdNetwork.APPNEXT);
            } catch (Throwable t) {
                // Unlike the other reload methods, this one prefixes the failure message with the
                // network name.
                callbackProxy.onAdFailed(AdNetwork.APPNEXT, AdNetwork.APPNEXT.name() + ": " + t.getMessage());
            }
        }
    }

    /**
     * Same decision order as loadAppNext, but the ad object lives on the host, so any other host
     * code that reads admInterstitial shares it.
     */
    private void loadAdm() {
        try {
            if (adHost.admInterstitial == null) {
                adHost.admInterstitial = new AdmInterstitialAd(getContext());
                adHost.admInterstitial.setAdUnitId(AdConfig.admAdUnitId);
                adHost.admInterstitial.setAdListener(admListener);
            }
            if (!adHost.canLoad(AdNetwork.ADM)) {
                notifyReloadTooFrequent(AdNetwork.ADM);
            } else if (adHost.admInterstitial.isLoading() || adHost.admInterstitial.isLoaded()) {
                if (adHost.shouldReload()) {
                    reloadAdm();
                } else {
                    logLoadStatus(AdNetwork.ADM);
                }
            } else {
                reloadAdm();
            }
        } catch (Throwable t) {
            callbackProxy.onAdFailed(AdNetwork.ADM, t.getMessage());
        }
    }

    /**
     * Called on the first load and from admListener after a close. It does nothing until the host
     * has an ADM ad.
     */
    private void reloadAdm() {
        if (adHost.admInterstitial != null) {
            try {
                adHost.interstitialLoading = true;
                adHost.admInterstitial.setMuted(AdConfig.interstitialMuted);
                // A new request is built from the context on every load.
                adHost.admInterstitial.loadAd(AdLoadOptions.createAdmRequest(getContext()));
                logLoadStatus(AdNetwork.ADM);
            } catch (Throwable t) {
                callbackProxy.onAdFailed(AdNetwork.ADM, t.getMessage());
            }
        }
    }

    /**
     * Builds the host's FAN ad once and works out whether a load is needed before it checks the
     * host throttle. A throttled host therefore reports failure whatever the ad's state.
     */
    private void loadFan() {
        try {
            if (adHost.fanInterstitial == null) {
                adHost.fanInterstitial = new FacebookInterstitialAd(getContext(), AdConfig.fanPlacementId);
                adHost.fanInterstitial.setListener(fanListener);
            }
            // Reload an invalidated ad, an idle one, or a loaded one that should be refreshed
            boolean needLoading = adHost.fanInterstitial.isAdInvalidated() || !(adHost.fanInterstitial.isLoading() || adHost.fanInterstitial.isLoaded());
            // For example, a valid loaded ad starts with needLoading false and switches to true
            // only when shouldReload says so. An ad that is still loading stays false and is only
            // logged.
            if (!needLoading && adHost.fanInterstitial.isLoaded() && adHost.shouldReload()) {
                needLoading = true;
            }
            if (!adHost.canLoad(AdNetwork.FAN)) {
                notifyReloadTooFrequent(AdNetwork.FAN);
            } else if (needLoading) {
                reloadFan();
            } else {
                logLoadStatus(AdNetwork.FAN);
            }
        } catch (Throwable t) {
            callbackProxy.onAdFailed(AdNetwork.FAN, t.getMessage());
        }
    }

    private void reloadFan() {
        if (adHost.fanInterstitial != null) {
            try {
                adHost.interstitialLoading = true;
                adHost.fanInterstitial.setMuted(AdConfig.interstitialMuted);
                // CacheFlag.ALL asks the SDK to cache all of the ad's assets as part of the load.
                adHost.fanInterstitial.loadAd(CacheFlag.ALL);
                logLoadStatus(AdNetwork.FAN);
            } catch (Throwable t) {
                callbackProxy.onAdFailed(AdNetwork.FAN, t.getMessage());
            }
        }
    }

    /**
     * Mirrors loadAdm for the host's DFP ad, with its own unit id and listener.
     */
    private void loadDfp() {
        try {
            if (adHost.dfpInterstitial == null) {
                adHost.dfpInterstitial = new DfpInterstitialAd(getContext());
                adHost.dfpInterstitial.setAdUnitId(AdConfig.dfpAdUnitId);
                adHost.dfpInterstitial.setAdListener(dfpListener);
            }
            if (!adHost.canLoad(AdNetwork.DFP)) {
                notifyReloadTooFrequent(AdNetwork.DFP);
            } else if (adHost.dfpInterstitial.isLoading() || adHost.dfpInterstitial.isLoaded()) {
                if (adHost.shouldReload()) {
                    reloadDfp();
                } else {
                    logLoadStatus(AdNetwork.DFP);
                }
            } else {
                reloadDfp();
            }
        } catch (Throwable t) {
            callbackProxy.onAdFailed(AdNetwork.DFP, t.getMessage());
        }
    }

    /**
     * Called on the first load and from dfpListener after a close, and does nothing until the host
     * has a DFP ad.
     */
    private void reloadDfp() {
        if (adHost.dfpInterstitial != null) {
            try {
                adHost.interstitialLoading = true;
                adHost.dfpInterstitial.setMuted(AdConfig.interstitialMuted);
                adHost.dfpInterstitial.loadAd(AdLoadOptions.createDfpRequest(getContext()));
                logLoadStatus(AdNetwork.DFP);
            } catch (Throwable t) {
                callbackProxy.onAdFailed(AdNetwork.DFP, t.getMessage());
            }
        }
    }

    /**
     * Unlike the other networks, a MAD ad that is loading or loaded is never reloaded because of
     * shouldReload; it is only logged.
     */
    private void loadMad() {
        try {
            if (madAd == null) {
                madAd = new MadInterstitialAd(getContext());
                madAd.setAdListener(madListener);
            }
            if (!adHost.canLoad(AdNetwork.MAD)) {
                notifyReloadTooFrequent(AdNetwork.MAD);
            } else if (madAd.isLoading() || madAd.isLoaded()) {
                logLoadStatus(AdNetwork.MAD);
            } else {
                reloadMad();
            }
        } catch (Throwable t) {
            callbackProxy.onAdFailed(AdNetwork.MAD, t.getMessage());
        }
    }

    /**
     * No mute setting is applied before this load, unlike the other networks.
     */
    private void reloadMad() {
        if (madAd != null) {
            try {
                adHost.interstitialLoading = true;
                madAd.loadAd();
                logLoadStatus(AdNetwork.MAD);
            } catch (Throwable t) {
                callbackProxy.onAdFailed(AdNetwork.MAD, t.getMessage());
            }
        }
    }

    /**
     * Any exception from the SDK query is swallowed and the ad is reported as not loaded.
     */
    protected boolean isFanLoaded() {
        boolean loaded = false;
        try {
            if (adHost.fanInterstitial != null) {
                loaded = adHost.fanInterstitial.isLoaded();
            }
        } catch (Throwable ignored) {
        }
        return loaded;
    }

    /**
     * Walks the enabled networks in priority order and shows the first one whose ad reports
     * loaded, returning whether an ad was shown.
     */
    protected boolean tryShowLoadedAd() {
        int maxAdCount = 0;
        if (adPriorityManager != null) {
            // With zero networks the loop is skipped and the method goes straight to the fallback.
            maxAdCount = adPriorityManager.getNetworkCount(true);
        }
        boolean shown = false;
        if (maxAdCount > 0) {
            for (int i = 0; i < maxAdCount; i++) {
                // adPriorityManager is non-null here, because maxAdCount above 0 requires it.
                AdNetwork adNetwork = adPriorityManager.getNetwork(i, true);
                if (adNetwork != null && AdNetwork.NONE != adNetwork && AdNetwork.DEFAULT != adNetwork) {
                    // The try is inside the loop, so if show() throws, shown stays false and the scan
                    // continues with the next network.
                    try {
                        if (AdNetwork.FAN == adNetwork && adHost.fanInterstitial != null && adHost.fanInterstitial.isLoaded()) {
                            adHost.fanInterstitial.show();
                            shown = true;
                            break;
                        } else if (AdNetwork.ADM == adNetwork && adHost.admInterstitial != null && adHost.admInterstitial.isLoaded()) {
                            adHost.admInterstitial.show();
                            shown = true;
                            break;
                        } else if (AdNetwork.DFP == adNetwork && adHost.dfpInterstitial != null && adHost.dfpInterstitial.isLoaded()) {
                            adHost.dfpInterstitial.show();
                            shown = true;
                            break;
                        } else if (AdNetwork.APPNEXT == adNetwork && appNextAd != null && appNextAd.isAdLoaded()) {
                            appNextAd.show();
                            shown = true;
                            break;
                        } else if (AdNetwork.MAD == adNetwork && madAd != null && madAd.isLoaded()) {
                            madAd.show();
                            shown = true;
                            break;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        // One try covers the whole fallback chain, so if one show() throws, the networks after it
        // are not tried.
        if (!shown) {
            // Fall back to any loaded interstitial: FAN, ADM, DFP, then Appnext
            try {
                if (adHost.fanInterstitial != null && adHost.fanInterstitial.isLoaded()) {
                    adHost.fanInterstitial.show();
                    shown = true;
                } else if (adHost.admInterstitial != null && adHost.admInterstitial.isLoaded()) {
                    adHost.admInterstitial.show();
                    shown = true;
                } else if (adHost.dfpInterstitial != null && adHost.dfpInterstitial.isLoaded()) {
                    adHost.dfpInterstitial.show();
                    shown = true;
                } else if (appNextAd != null && appNextAd.isAdLoaded()) {
                    appNextAd.show();
                    shown = true;
                }
            } catch (Throwable ignored) {
            }
        }
        // When there is no interstitial ready, try to load to see they are loaded later or not
        if (!shown && !adHost.interstitialLoading) {
            // With a handler the reload is posted and runs after this method returns; without one
            // it runs now, inside this call. Either way the chain restarts at the first network.
            if (adHost.getHandler() == null) {
                adIndex = 0;
                loadNextAd();
            } else {
                adHost.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adIndex = 0;
                        loadNextAd();
                    }
                });
            }
        }
        return shown;
    }

    /**
     * Same as tryShowLoadedAd, except that only networks in networkList may be shown. The branches
     * cover FAN, ADM, DFP and APPNEXT, so a MAD entry is passed over. The restart at the end still
     * loads from the full priority list, not from networkList.
     */
    protected boolean tryShowAdFromPriority(List<AdNetwork> networkList) {
        int maxAdCount = 0;
        if (adPriorityManager != null) {
            maxAdCount = adPriorityManager.getNetworkCount(true);
        }
        boolean shown = false;
        if (maxAdCount > 0) {
            for (int i = 0; i < maxAdCount; i++) {
                AdNetwork adNetwork = adPriorityManager.getNetwork(i, true);
                if (adNetwork != null && AdNetwork.NONE != adNetwork && AdNetwork.DEFAULT != adNetwork && AdPriorityUtils.contains(networkList, adNetwork)) {
                    try {
                        if (AdNetwork.FAN == adNetwork && adHost.fanInterstitial != null && adHost.fanInterstitial.isLoaded()) {
                            adHost.fanInterstitial.show();
                            shown = true;
                            break;
                        } else if (AdNetwork.ADM == adNetwork && adHost.admInterstitial != null && adHost.admInterstitial.isLoaded()) {
                            adHost.admInterstitial.show();
                            shown = true;
                            break;
                        } else if (AdNetwork.DFP == adNetwork && adHost.dfpInterstitial != null && adHost.dfpInterstitial.isLoaded()) {
                            adHost.dfpInterstitial.show();
                            shown = true;
                            break;
                        } else if (AdNetwork.APPNEXT == adNetwork && appNextAd != null && appNextAd.isAdLoaded()) {
                            appNextAd.show();
                            shown = true;
                            break;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        if (!shown) {
            // Fall back to any allowed loaded interstitial: FAN, ADM, DFP, then Appnext
            try {
                if (adHost.fanInterstitial != null && adHost.fanInterstitial.isLoaded() && AdPriorityUtils.contains(networkList, AdNetwork.FAN)) {
                    adHost.fanInterstitial.show();
                    shown = true;
                } else if (adHost.admInterstitial != null && adHost.admInterstitial.isLoaded() && AdPriorityUtils.contains(networkList, AdNetwork.ADM)) {
                    adHost.admInterstitial.show();
                    shown = true;
                } else if (adHost.dfpInterstitial != null && adHost.dfpInterstitial.isLoaded() && AdPriorityUtils.contains(networkList, AdNetwork.DFP)) {
                    adHost.dfpInterstitial.show();
                    shown = true;
                } else if (appNextAd != null && appNextAd.isAdLoaded() && AdPriorityUtils.contains(networkList, AdNetwork.APPNEXT)) {
                    appNextAd.show();
                    shown = true;
                }
            } catch (Throwable ignored) {
            }
        }
        // When there is no interstitial ready, try to load to see they are loaded later or not
        if (!shown && !adHost.interstitialLoading) {
            if (adHost.getHandler() == null) {
                adIndex = 0;
                loadNextAd();
            } else {
                adHost.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adIndex = 0;
                        loadNextAd();
                    }
                });
            }
        }
        return shown;
    }

    /**
     * Extends the host's base callback so each event still reaches the host through super, and
     * adds the fallback policy on adIndex.
     */
    class NetworkPriorityListener extends AdManager.AdManagerBase {

        NetworkPriorityListener(AdManager host) {
            super(host);
        }

        @Override
        public void onAdLoaded(AdNetwork adNetwork) {
            // A success ends the chain, so the next chain starts at the first network.
            adIndex = 0;
            super.onAdLoaded(adNetwork);
        }

        @Override
        public void onAdFailed(AdNetwork adNetwork, String errorMessage) {
            super.onAdFailed(adNetwork, errorMessage);
            // Try the next network in priority order until the list is exhausted
            if (adPriorityManager != null && adIndex < adPriorityManager.getMaxAttempts()) {
                // When the host has a handler, the retry is posted to it, so it runs after this
                // callback returns instead of nested inside the SDK callback. It loads only if
                // interstitialLoading is false when loadNextAd runs; otherwise loadNextAd logs and
                // starts nothing.
                if (adHost != null && adHost.getHandler() != null) {
                    adHost.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextAd();
                        }
                    });
                } else {
                    loadNextAd();
                }
            } else {
                // With the attempts used up, no further load is started and the index returns to
                // the start for the next request.
                adIndex = 0;
            }
        }

        @Override
        public void onAdClosed(AdNetwork adNetwork) {
            // A close ends the current ad. The listener that forwarded the close then reloads the
            // same network directly, without going through adIndex.
            adIndex = 0;
            super.onAdClosed(adNetwork);
        }
    }
}
