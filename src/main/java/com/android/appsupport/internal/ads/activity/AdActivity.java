package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.appsupport.internal.ads.AdLoadCallback;
import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.AdRequestListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ActivityStateUtil;
import unnamed.AdDisplayConfig;
import unnamed.AdEventReporter;
import unnamed.AdMediator;
import unnamed.AdMediatorFactory;
import unnamed.AdRequest;
import unnamed.CompareUtils;
import unnamed.DefaultNativeAdRenderer;
import unnamed.InvalidRequestChecker;
import unnamed.LoadingDialog;
import unnamed.NativeAdRenderer;

/**
 * Provides an easy way to create an Activity for Advertising SDK.<br/>
 * Just call a method to load an ad (e.g. loadAdById), it will handle
 * the activity state and display the Ad for you.
 *
 */
public class AdActivity extends BaseAdActivity {

    /**
     * Static, so it is shared by every instance and is built when the class loads, binding to the
     * looper of whichever thread loads the class first.
     */
    protected static final Handler handler = new Handler();

    protected NativeAdRenderer adDisplay;

    protected AdMediator adHelper;

    private final boolean enabled = Boolean.FALSE;


    // the container views of this activity,
    // passed to the ad display on lifecycle events
    private final Map<String, ViewGroup> viewGroups = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only after super.onCreate. Until then adDisplay is null, which is why every other
        // method checks it for null first.
        createAdDisplay();
    }

    /**
     * Creates the main component for displaying ads.
     *
     * <p/>Override this method when you want to create your own form of ad display.
     *
     * @see NativeAdRenderer
     *
     */
    protected void createAdDisplay() {
        // the main ad display, along with some sub displays in it.
        adDisplay = new DefaultNativeAdRenderer(this);
        adDisplay.clear();
    }

    @Override
    protected void onResume() {
        // Every lifecycle hook passes the same map, so only containers recorded by storeAdView
        // reach the display.
        if (adDisplay != null) adDisplay.resume(false, viewGroups);
        if (adHelper != null) adHelper.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adDisplay != null) adDisplay.pause(false, viewGroups);
        if (adHelper != null) adHelper.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adDisplay != null) adDisplay.destroy(false, viewGroups);
        if (adHelper != null) {
            adHelper.destroy();
            // Nulled after destroy. A later registerListener then builds a new mediator, and
            // dispatchAdListener runs callbacks directly.
            adHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Hook method, that allows all components of the Ad process (if any) to save their
     * states when applicable, along with this Activity.
     *
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (adDisplay != null) adDisplay.saveState(false, outState);
        if (adHelper != null) adHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hook method, that allows all components of the Ad process (if any) to restore their
     * states when applicable, along with this Activity.
     *
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The platform calls this only when a saved bundle exists, so a fresh start never restores
        // display or mediator state.
        if (adDisplay != null) adDisplay.restoreState(false, savedInstanceState);
        if (adHelper != null) adHelper.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void releaseAds() {
        if (adDisplay != null) adDisplay.recycle();
    }

    /**
     * At least one flag always ends up true. For example, hooks returning false/false are written
     * as true/false, while true/true and false/true are written unchanged.
     */
    void updateAdFlags() {
        boolean isEnabledPrimaryAd = isPrimaryEnabled();
        boolean isEnabledSecondaryAd = isSecondaryEnabled();

        if (!isEnabledPrimaryAd && !isEnabledSecondaryAd) {
            isEnabledPrimaryAd = Boolean.TRUE;
            isEnabledSecondaryAd = Boolean.FALSE;
        }

        InvalidRequestChecker.setPrimaryEnabled(this, isEnabledPrimaryAd);
        InvalidRequestChecker.setSecondaryEnabled(this, isEnabledSecondaryAd);
    }

    /**
     * Records an ad view group and stores it in this activity.
     *
     */
    private void storeAdView(ViewGroup viewGroup, AdRequest adRequest) {
        // A null container is neither recorded nor stored, but the caller still hands it to the
        // display.
        if (viewGroup == null) return;
        // Any failure while recording or storing is swallowed, so loading goes on regardless.
        try {
            AdEventReporter.record(viewGroup, adRequest);
            // Keyed by the group's hash code, so storing the same group twice keeps a single
            // entry.
            viewGroups.put(String.valueOf(viewGroup.hashCode()), viewGroup);
        } catch (Throwable ignored) {}
    }

    /********************************************************************************
     *                    Load ads without interacting with the user                *
     ********************************************************************************/

    /**
     * Builds an ad request and loads it into the container with the given id.
     *
     */
    public void loadAdWithListeners(int containerViewId, AdDisplayConfig dataSource, AdLoadCallback renderer) {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        AdRequest adRequest = requestBuilder.setDataSource(dataSource).setRenderer(renderer).build();
        loadAdById(containerViewId, adRequest);
    }

    /**
     * Loads an ad on a specified container view in this activity,
     * make sure the container view is prepared before this method call.
     *
     */
    public void loadAdById(int containerViewId, AdRequest adRequest) {
        // If the id matches no view, the null that findViewById returns is passed on, and
        // storeAdView skips it.
        loadAdIntoGroup((ViewGroup) findViewById(containerViewId), adRequest);
    }

    /**
     * Loads an ad into a specified container
     *
     */
    public void loadAdIntoGroup(ViewGroup viewGroup, AdRequest adRequest) {
        CompareUtils.checkNotNull(adRequest, "adRequest must not be null");

        // A blocked activity reports to the request's renderer and returns before the container is
        // stored or rendered.
        if (InvalidRequestChecker.isBlocked(this)) {
            reportNoDisplay(viewGroup, adRequest);
            return;
        }

        // store the Ad view for later references
        storeAdView(viewGroup, adRequest);

        // then, hand the request to the ad display, if any
        if (adDisplay != null) adDisplay.renderBanner(viewGroup, adRequest);
        else {
            // Reached only while adDisplay is null, for example before onCreate has run.
            reportInvalidRequest(viewGroup, adRequest);
        }
    }


    /********************************************************************************
     *                    Show ads with interacting with the user                   *
     ********************************************************************************/

    /**
     * Builds an ad request and shows it in the container with the given id.
     *
     */
    public void showAdWithListeners(int containerViewId, AdDisplayConfig dataSource, AdLoadCallback renderer) {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        AdRequest adRequest = requestBuilder.setDataSource(dataSource).setRenderer(renderer).build();
        showAdById(containerViewId, adRequest);
    }

    /**
     * Shows an ad on a specified container view in this activity by its id,
     * make sure that the container view is prepared before this method call.
     *
     */
    public void showAdById(int containerViewId, AdRequest adRequest) {
        showAdIntoGroup((ViewGroup) findViewById(containerViewId), adRequest);
    }

    /**
     * Shows an ad into a specified container
     *
     */
    public void showAdIntoGroup(ViewGroup viewGroup, AdRequest adRequest) {
        CompareUtils.checkNotNull(adRequest, "adRequest must not be null");

        // This is the same gate and storage step as loadAdIntoGroup. Only the display call
        // differs, using renderNative instead of renderBanner.
        if (InvalidRequestChecker.isBlocked(this)) {
            reportNoDisplay(viewGroup, adRequest);
            return;
        }

        // store the Ad view for later references
        storeAdView(viewGroup, adRequest);

        // then, hand the request to the ad display, if any
        if (adDisplay != null) adDisplay.renderNative(viewGroup, adRequest);
        else {
            reportInvalidRequest(viewGroup, adRequest);
        }
    }

    private void reportInvalidRequest(ViewGroup viewGroup, AdRequest adRequest) {
        String message = "AdActivity => invalid ad request.";
        reportAdError(viewGroup, adRequest, message);
    }

    private void reportNoDisplay(ViewGroup viewGroup, AdRequest adRequest) {
        String message = "AdActivity => adDisplay must not be null. The Ad will be display if you set it";
        reportAdError(viewGroup, adRequest, message);
    }

    /**
     * Errors go only to the request's renderer. With a null request nothing is reported.
     */
    private void reportAdError(ViewGroup viewGroup, AdRequest adRequest, String message) {
        if (adRequest != null) {
            AdEventReporter.reportFailure(viewGroup, adRequest.getRenderer(), message);
        }
    }

    /**
     * Checks whether an ad is ready to be shown or not
     *
     */
    public boolean isAdReady() {
        return adDisplay != null && adDisplay.isAdReady();
    }

    /**
     * Asks the ad display whether an ad can be shown for either of the given chances
     *
     */
    public boolean canShowAd(int firstChance, int secondChance) {
        return adDisplay != null && adDisplay.isEitherChanceHit(firstChance, secondChance);
    }

    /**
     * Asks the ad display whether the given chance asks for an ad (see
     * BaseCleverActivity.getInterstitialChance)
     *
     */
    public boolean isAdAvailable(int chance) {
        return adDisplay != null && adDisplay.isChanceHit(chance);
    }

    /**
     * Shows a full Ad and finishes the Activity once it is dismissed
     *
     */
    public void showAdThenFinish(final int chance) {
        // finish() runs from the dismiss callback, so the activity closes only after the display
        // calls back. With no display it finishes at once.
        showAdOrRunAfter(new AdDismissCallback() {

            @Override
            public void onAdDismissed() {
                finish();
            }

        }, chance);
    }

    /**
     * Shows a full Ad, then runs the callback (right away if there is no ad display)
     *
     */
    public void showAdOrRunAfter(final AdDismissCallback callback, final int chance) {
        // if, for some reasons, the ad display is null, continue the process
        if (adDisplay == null) {
            // With no display the callback runs synchronously, inside this call.
            if (callback != null) callback.onAdDismissed();
            return;
        }

        // when ad is available and the ad display is loading, shows a loading dialog first
        if (!isAdAvailable(chance) || getRetryLimit() <= 0 || !isAdDisplayLoading()) {
            // Shown directly, with no dialog, unless the chance asks for an ad, the retry limit is
            // above zero and the display is loading. Only when all three hold does the dialog path
            // below show it, from the dialog's callback.
            adDisplay.showInterstitialByChance(callback, chance);
            return;
        }

        showLoadingDialog(new LoadingDialog.Callback() {

            @Override
            public void run() {
                adDisplay.showInterstitialByChance(callback, chance);
            }

        });
    }


    /**
     * Shows a full Ad, then runs the callback (right away if there is no ad display)
     *
     */
    public void showAdAndRun(AdDismissCallback callback) {
        // The readiness value is captured once, at the time of this call.
        showAdWhen(callback, isAdReady());
    }

    /**
     * Shows a full Ad, then runs the callback (right away if there is no ad display)
     *
     */
    public void showAdAlways(AdDismissCallback callback) {
        showAdWhen(callback, true);
    }


    public void showAdWhen(final AdDismissCallback callback, boolean waitUntilReady) {
        // if, for some reasons, the ad display is null, continue the process
        if (adDisplay == null) {
            if (callback != null) callback.onAdDismissed();
            return;
        }

        // when the ad display is loading, shows a loading dialog first
        if (!waitUntilReady || getRetryLimit() <= 0 || !isAdDisplayLoading()) {
            // The flag passed on matches the caller's: false when not waiting, true when waiting
            // but the limit or loading check failed.
            adDisplay.showInterstitial(callback, waitUntilReady);
            return;
        }

        showLoadingDialog(new LoadingDialog.Callback() {

            @Override
            public void run() {
                // Always true here, because this path requires waitUntilReady.
                adDisplay.showInterstitial(callback, true);
            }

        });
    }

    /**
     * Shows a full Ad from the given networks, then runs the callback
     *
     */
    public void showAdForNetworks(final AdDismissCallback callback, final List<AdNetwork> preferredNetworks) {
        // if, for some reasons, the ad display is null, continue the process
        if (adDisplay == null) {
            if (callback != null) callback.onAdDismissed();
            return;
        }

        // when the ad display is loading, shows a loading dialog first
        if (getRetryLimit() <= 0 || !isAdDisplayLoading()) {
            // There is no availability check here. The network list is passed on as given.
            adDisplay.showInterstitialFrom(callback, preferredNetworks);
            return;
        }

        showLoadingDialog(new LoadingDialog.Callback() {

            @Override
            public void run() {
                adDisplay.showInterstitialFrom(callback, preferredNetworks);
            }

        });
    }

    /**
     * Checks whether this activity is loading an ad or not
     *
     * @see #adDisplay
     *
     */
    public boolean isAdDisplayLoading() {
        return adDisplay != null && adDisplay.isLoading();
    }

    /**
     * <p/>Gets the retry limit defined in this Ad module
     *
     */
    public int getRetryLimit() {
        // Read from the static config on every call, so a change there applies to the next call.
        return AdConfig.retryLimit;
    }

    /**
     * <p/>Gets the timeout limit defined in this Ad module
     *
     */
    public long getTimeoutMillis() {
        return AdConfig.timeoutMillis;
    }

    /**
     * Shows a loading dialog, using the retry limit as its timeout.
     *
     */
    public void showLoadingDialog(LoadingDialog.Callback callback) {
        // The retry count doubles as the dialog timeout. For example, a retry limit of 3 gives
        // setTimeout(3).
        showLoadingDialogFor(callback, getRetryLimit());
    }

    /**
     * Shows a loading dialog with specified timeout.
     *
     */
    public void showLoadingDialogFor(LoadingDialog.Callback callback, int timeout) {
        // In an invalid activity state no dialog is shown and the callback runs immediately on the
        // calling thread.
        if (ActivityStateUtil.isFinishingOrDestroyed(this)) {
            callback.run();
            return;
        }

        try {
            LoadingDialog loadingDialog = LoadingDialog.create();
            loadingDialog.setCallback(callback);
            loadingDialog.setTimeout(timeout);
            loadingDialog.show(getSupportFragmentManager(), LoadingDialog.class.getSimpleName());

        } catch (Throwable ignored) {
            // If creating or showing the dialog throws, the callback still runs, so the flow is
            // never left waiting.
            callback.run();
        }
    }


    /**
     * Registers a listener on the ad mediator, creating the mediator if needed.
     *
     */
    public void registerListener(AdRequestListener listener) {
        // Created on first registration only. After onDestroy clears it, the next registration
        // creates a new mediator.
        if (adHelper == null) {
            adHelper = AdMediatorFactory.getMediator(this, adDisplay);
        }
        adHelper.requestAd(listener);
    }

    /**
     * Hands the callback to the ad mediator, or runs it right away if there is none.
     *
     * @see #registerListener
     *
     */
    public void dispatchAdListener(AdCallback adListener) {
        // With no mediator, onClosed runs immediately.
        if (adHelper != null) adHelper.showAd(adListener);
        else if (adListener != null) adListener.onClosed();
    }

    /**
     * Checks whether this Activity is ready to show a rewarded video.
     *
     */
    public boolean isRewardedAdReady() {
        return adHelper != null && adHelper.isReady();
    }

    /**
     * Shows a rewarded video, waiting for it with a timeout.
     *
     */
    public void showRewardedAdWithTimeout(final AdCallback adListener, final AdRequestListener listener) {
        // When already ready, the ad callback is dispatched at once. No dialog is shown and the
        // second listener is neither registered nor notified.
        if (isRewardedAdReady()) {
            dispatchAdListener(adListener);
            return;
        }

        // when ad is not ready, shows a loading dialog and waits for the ad
        try {
            final LoadingDialog stateDialog = LoadingDialog.create();
            // With no callback, the dialog closes only through the listener below or its own
            // timeout.
            stateDialog.setCallback(null);
            // Falls back to 20000 ms when the configured timeout is zero or negative.
            stateDialog.setTimeout(getTimeoutMillis() > 0 ? getTimeoutMillis() : 20000L);
            stateDialog.show(getSupportFragmentManager(), LoadingDialog.class.getSimpleName());

            registerListener(new AdRequestListener() {

                @Override
                public void onLoaded(AdNetwork adType) {
                    // Results arriving after the activity has reached an invalid state are
                    // dropped, so neither callback hears about them.
                    if (ActivityStateUtil.isFinishingOrDestroyed(AdActivity.this)) return;
                    try {
                        stateDialog.dismissAllowingStateLoss();
                        // On success the ad callback is dispatched before the caller's listener is
                        // told. The failure path never dispatches it.
                        dispatchAdListener(adListener);
                        if (listener != null) listener.onLoaded(adType);

                    } catch (Throwable ignored) {}
                }

                @Override
                public void onFailed(AdNetwork adType, String message) {
                    if (ActivityStateUtil.isFinishingOrDestroyed(AdActivity.this)) return;
                    try {
                        stateDialog.dismissAllowingStateLoss();
                        if (listener != null)  listener.onFailed(adType, message);

                    } catch (Throwable ignored) {}
                }

            });

       } catch (Throwable ignored) {
            // at the best we just run the listener
            if (adListener != null) adListener.onClosed();
        }
    }


    /**
     * Checks whether a primary ad can be enabled for this activity.
     *
     */
    protected boolean isPrimaryEnabled() {
        // Default is primary on and secondary off; updateAdFlags writes whatever these hooks
        // return.
        return Boolean.TRUE;
    }

    /**
     * Checks whether a secondary ad can be enabled for this activity or not.
     *
     */
    protected boolean isSecondaryEnabled() {
        return Boolean.FALSE;
    }

}
