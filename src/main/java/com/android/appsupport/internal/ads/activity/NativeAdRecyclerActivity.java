/*
 * Loads a batch of native ads for list display from one network at a time and retries on failure.
 * loadNativeAd asks the given renderer which network sits at the current attempt slot, then hands
 * off to the FAN or AdMob loader. Every outcome passes through notifyFailed or notifyLoaded to the
 * shared RetryListener. On failure it calls loadNativeAd again for the next slot until the
 * provider's count is used up, then reports to the caller. Loaded ads pile up in adList, and the
 * attempt counter and limits live in fields shared by all calls, so one load chain at a time is
 * tracked.
 */
package com.android.appsupport.internal.ads.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdNetwork;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdLoadOptions;
import unnamed.AdLoaderWrapper;
import unnamed.AdLog;
import unnamed.AdMobErrorMessages;
import unnamed.AdReleaser;
import unnamed.AdType;
import unnamed.InvalidRequestChecker;
import unnamed.NativeAdRenderer;
import unnamed.StringUtils;

/**
 * An AdActivity that loads native ads for recycler views
 *
 */
public class NativeAdRecyclerActivity extends AdActivity {

    // The limit number of requests before giving up
    private int maxAttempts;

    // The number of ad request in fact
    private int requestCount;

    // The ad index
    private int adIndex;

    // The max number of a request
    private int maxRequest;

    // List of native ads (UnifiedNativeAd|NativeAppInstallAd|NativeContentAd|NativeAd)
    private List<Object> adList = new ArrayList<>();

    // FAN (NativeAdsManager)
    private NativeAdsManager fanAdsManager;

    // AdMob (NativeAppInstallAd|NativeContentAd|forUnifiedNativeAd)
    private AdLoaderWrapper adLoader;

    // Specifies the listener should be retry immediately
    private RetryListener retryListener = new RetryListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Loaded ads are released before the loaders are nulled. A null adLoader makes the AdMob
        // callbacks below do nothing after destroy. A null fanAdsManager only skips collecting FAN
        // ads, and notifyLoaded still runs.
        AdReleaser.release(adList);
        fanAdsManager = null;
        adLoader = null;
        super.onDestroy();
    }

    /**
     * Loads native ads from the network the data provider picks, retrying on failure.
     */
    public final void loadNativeAd(NativeAdRenderer dataProvider, int maxRequest, AdNetwork skippedNetwork, LoadCallback listener) {
        // A blocked request returns without calling the listener, so the caller gets neither
        // outcome.
        if (InvalidRequestChecker.isBlocked(this)) return;

        // Kept in a field because retries reuse it and the FAN success handler reads this field,
        // not its parameter, to decide how many ads to pull.
        this.maxRequest = maxRequest;
        if (dataProvider != null) {
            // The cap follows the provider of this call. For example, a provider count of 3 sets it
            // to 3; a count of 0 or less gives 1.
            maxAttempts = dataProvider.getCount(Boolean.FALSE);
            maxAttempts = maxAttempts > 0 ? maxAttempts : 1;

            // requestCount picks the slot. A first call starts at 0, and each retry reads the next
            // slot: 0, then 1, then 2 for a provider count of 3.
            AdNetwork adNetwork = dataProvider.getAdAt(requestCount, Boolean.FALSE);
            if (adNetwork == null || AdNetwork.NONE == adNetwork || AdNetwork.DEFAULT == adNetwork) {
                // This failure goes straight to the caller, not through retryListener, so no other
                // slot is tried.
                notifyFailed(listener, "adEnum must be not null or not none or not default");
            }

            else if (maxRequest < 1) {
                // Only the lower bound is checked here. The upper bound of 5 is checked inside
                // each loader and fails through retryListener instead.
                notifyFailed(listener, "maxRequest must be greater than 0 and less than 6");
            }

            // ignore if the picked network is the given one
            else if (skippedNetwork == adNetwork) {
                // A picked network equal to skippedNetwork loads nothing. It counts as a failed
                // attempt, so the retry moves on to the next slot.
                retryListener.display = dataProvider;
                retryListener.skippedNetwork = skippedNetwork;
                retryListener.listener = listener;

                requestCount++;
                notifyFailed(retryListener, adNetwork.name() + ": ad ignore");
            }

            else {
                // One retryListener instance serves all calls, so these assignments replace any
                // earlier chain's provider, skipped network and caller.
                retryListener.display = dataProvider;
                retryListener.skippedNetwork = skippedNetwork;
                retryListener.listener = listener;

                // Incremented before loading, so a failure seen by RetryListener already points at
                // the next slot.
                requestCount++;

                // switch to decide which ad type to load
                String activityName = NativeAdRecyclerActivity.class.getSimpleName();
                AdLog.info(activityName + ", Ad is loading [net: " + adNetwork.name() + ", type: NativeAdRecycler]");
                switch (adNetwork) {
                    case FAN: {
                        loadFanAds(maxRequest, retryListener);
                        break;
                    }

                    case ADM: {
                        // The AdMob mode decides the loader. OFF fails this attempt, UNIFIED loads
                        // unified native ads, and any other mode loads app-install and content
                        // ads.
                        if (InvalidRequestChecker.isAdmMode(AdType.AdMode.OFF)) notifyFailed(retryListener, adNetwork.name() + ": NativeMode is off or not support");
                        else if (InvalidRequestChecker.isAdmMode(AdType.AdMode.UNIFIED)) loadUnifiedAds(maxRequest, retryListener);
                        else loadAppInstallAds(maxRequest, retryListener);
                        break;
                    }

                    default: {
                        notifyFailed(retryListener, adNetwork.name() + ": not support");
                        break;
                    }
                }
            }
        } else {
            notifyFailed(listener, "baseAdDisplay must be not null");
        }
    }

    // Load forFacebookNativeAd
    private void loadFanAds(final int maxRequest, final LoadCallback listener) {
        // Each precondition fails through the retry listener, so a bad FAN setup moves on to the
        // next slot rather than ending the chain.
        if (TextUtils.isEmpty(AdConfig.placementId)) {
            notifyFailed(listener, "FAN (NativeAdsManager): The Context or Placement Id must not be null");
            return;
        }

        if (StringUtils.contains(AdConfig.placementId, "unused")) {
            notifyFailed(listener, "FAN (NativeAdsManager): Placement Id is not used");
            return;
        }

        if (maxRequest < 1 || maxRequest > 5) {
            notifyFailed(listener, "FAN (NativeAdsManager): maxRequest must be greater than 0 and less than 6");
            return;
        }

        // An already loaded manager returns with no callback, so neither outcome reaches the
        // caller for this attempt.
        if (fanAdsManager != null && fanAdsManager.isLoaded()) {
            AdLog.info("Ad is loading or loaded [net: FAN, type: NativeAdsManager]");
            return;
        }

        try {
            final Context context = this;
            fanAdsManager = new NativeAdsManager(context, AdConfig.placementId, maxRequest);
            fanAdsManager.disableAutoRefresh();
            fanAdsManager.setListener(new NativeAdsManager.Listener() {

                @Override
                public void onAdsLoaded() {
                    // collect the loaded ads into the list
                    if (fanAdsManager != null && fanAdsManager.isLoaded()) {
                        // Pulls up to maxRequest ads and skips nulls. For example, with maxRequest
                        // 3 and two ads available, two are added.
                        for (int i = 0; i < NativeAdRecyclerActivity.this.maxRequest; i++) {
                            NativeAd nativeAd = fanAdsManager.nextNativeAd();
                            if (nativeAd != null) adList.add(nativeAd);
                        }
                    }
                    // Reported as loaded even when no ad was added, including after onDestroy has
                    // nulled the manager.
                    notifyLoaded(listener, "NativeAdsManager");
                }

                @Override
                public void onAdError(AdError adError) {
                    String message = adError != null ? "FAN (NativeAdsManager): " + adError.getErrorMessage() : "FAN (NativeAdsManager): null message";
                    notifyFailed(listener, message);
                }

            });
            fanAdsManager.loadAds();
        } catch (Throwable throwable) {
            String message = "FAN (NativeAdsManager): " + throwable.getMessage();
            notifyFailed(listener, message);
        }
    }

    // Load forUnifiedNativeAd
    private void loadUnifiedAds(final int maxRequest, final LoadCallback listener) {
        if (TextUtils.isEmpty(AdConfig.adUnitId)) {
            notifyFailed(listener, "ADM (forUnifiedNativeAd): The Context or ViewGroup or Ad Unit Id must not be null");
            return;
        }

        if (StringUtils.contains(AdConfig.adUnitId, "unused")) {
            notifyFailed(listener, "ADM (forUnifiedNativeAd): UnitId is not used");
            return;
        }

        if (maxRequest < 1 || maxRequest > 5) {
            notifyFailed(listener, "ADM (forUnifiedNativeAd): maxRequest must be greater than 0 and less than 6");
            return;
        }

        // A loader that is busy or done stops this attempt silently, as with FAN above.
        if (adLoader != null && (adLoader.isLoaded() || adLoader.isLoading())) {
            AdLog.info("Ad is loading or loaded [net: ADM, type: forUnifiedNativeAd]");
            return;
        }

        try {
            Context context = this;
            adLoader = new AdLoaderWrapper.Builder(context, AdConfig.adUnitId)
                    .setUnifiedNativeAdListener(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Each ad arrives through its own callback and is appended. Loaded is
                            // reported only once the loader has stopped loading, so a batch of 3
                            // reports once, on the last ad if loading ends there.
                            adList.add(unifiedNativeAd);
                            if (adLoader != null) {
                                if (!adLoader.isLoading()) notifyLoaded(listener, "forUnifiedNativeAd");
                            }
                        }

                    })
                    .setTimeout(AdConfig.timeoutMillis)
                    .setAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // An error reaches the listener only after the loader has finished, so
                            // a failure in the middle of a batch is not reported on its own.
                            if (adLoader != null) {
                                if (!adLoader.isLoading()) {
                                    String message = "ADM (forUnifiedNativeAd): " + AdMobErrorMessages.getMessage(errorCode);
                                    notifyFailed(listener, message);
                                }
                            }
                        }

                        @Override
                        public void onAdOpened() {}

                    }).build();
            // maxRequest is the number of ads asked for in this one load.
            adLoader.loadAds(AdLoadOptions.createAdmRequest(context), maxRequest);
        } catch (Throwable throwable) {
            String message = "ADM (forUnifiedNativeAd): " + throwable.getMessage();
            notifyFailed(listener, message);
        }
    }

    // Load forAppInstallAd|forContentAd
    private void loadAppInstallAds(final int maxRequest, final LoadCallback listener) {
        if (TextUtils.isEmpty(AdConfig.adUnitId)) {
            notifyFailed(listener, "ADM (forAppInstallAd|forContentAd): The Context or ViewGroup or Ad Unit Id must not be null");
            return;
        }

        if (StringUtils.contains(AdConfig.adUnitId, "unused")) {
            notifyFailed(listener, "ADM (forAppInstallAd|forContentAd): UnitId is not used");
            return;
        }

        if (maxRequest < 1 || maxRequest > 5) {
            notifyFailed(listener, "ADM (forAppInstallAd|forContentAd): maxRequest must be greater than 0 and less than 6");
            return;
        }

        if (adLoader != null && (adLoader.isLoaded() || adLoader.isLoading())) {
            AdLog.info("Ad is loading or loaded [net: ADM, type: forAppInstallAd|forContentAd]");
            return;
        }

        try {
            Context context = this;
            adLoader = new AdLoaderWrapper.Builder(context, AdConfig.adUnitId)
                    .setAppInstallAdListener(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                            adList.add(appInstallAd);
                            if (adLoader != null) {
                                if (!adLoader.isLoading()) notifyLoaded(listener, "forAppInstallAd");
                            }
                        }

                    }).setContentAdListener(new NativeContentAd.OnContentAdLoadedListener() {

                        @Override
                        public void onContentAdLoaded(NativeContentAd contentAd) {
                            adList.add(contentAd);
                            if (adLoader != null) {
                                if (!adLoader.isLoading()) notifyLoaded(listener, "forContentAd");
                            }
                        }

                    }).setTimeout(AdConfig.timeoutMillis)
                    .setAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            if (adLoader != null) {
                                // Unlike the unified loader, an error is also reported while the
                                // loader still counts as loading, provided it reports completion.
                                if (!adLoader.isLoading() || adLoader.isCompleted()) {
                                    String message = "ADM (forAppInstallAd|forContentAd): " + AdMobErrorMessages.getMessage(errorCode);
                                    notifyFailed(listener, message);
                                }
                            }
                        }

                        @Override
                        public void onAdOpened() {}

                    }).build();
            adLoader.loadAds(AdLoadOptions.createAdmRequest(context), maxRequest);
        } catch (Throwable throwable) {
            String message = "ADM (forAppInstallAd|forContentAd): " + throwable.getMessage();
            notifyFailed(listener, message);
        }
    }

    // Notify Failed
    private void notifyFailed(LoadCallback listener, String message) {
        // Always logged, even when there is no listener to tell.
        AdLog.error(NativeAdRecyclerActivity.class.getSimpleName() + ", Ad Failed: " + message);
        if (listener != null) listener.onFailed(message);
    }

    // Callback: notifyLoaded
    private void notifyLoaded(LoadCallback listener, String message) {
        AdLog.info(NativeAdRecyclerActivity.class.getSimpleName() + ", Ad loaded: " + message);
        if (listener != null) listener.onLoaded();
    }

    // A listener that can retry again when failing
    private class RetryListener implements LoadCallback {
        private AdNetwork skippedNetwork;
        private LoadCallback listener;
        private NativeAdRenderer display;

        /**
         * A retry calls loadNativeAd again with the stored provider. That call rereads the cap
         * from the provider and the network at the new requestCount. Skipped networks recurse at
         * once, on the same call stack.
         */
        @Override
        public void onFailed(String message) {
            // Retries while requestCount is below the cap. With a cap of 3, the third failed
            // attempt sends its message to the caller, and the next load starts from slot 0 again.
            if (requestCount < maxAttempts) loadNativeAd(display, maxRequest, skippedNetwork, listener);
            else {
                requestCount = 0;
                if (listener != null) listener.onFailed(message);
            }
        }

        @Override
        public void onLoaded() {
            // reset adIndex and requestCount after each request is loaded
            adIndex = 0;
            requestCount = 0;
            if (listener != null) listener.onLoaded();
        }
    }

    /**
     * Either method may be called once a chain ends. Neither is called when the request is blocked
     * or a loader is already busy.
     */
    public interface LoadCallback {

        void onFailed(String message);

        void onLoaded();

    }
}
