/*
 * Loads and shows rewarded videos across four ad networks, trying them in the order AdPriority
 * gives. requestAd picks the network at index retryCount and starts its load. Every SDK listener
 * feeds EventDispatcher, which updates the shared loading, retryCount and lastLoadTime state and
 * feeds the frequency limiter. On a failure it posts another requestAd for the next network.
 * showAd plays the first loaded video in priority order, then in a fixed fallback order.
 * loadCallback and rewardCallback are each cleared after their final event, so later events of
 * that kind reach no one until a new callback is passed in.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.AdPriority;
import com.android.appsupport.internal.ads.AdRequestListener;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Only requestAd's network choice runs under lock; showAd, the load helpers, the listeners and the
 * posted retries read and write the same fields without it.
 */
class RewardedVideoMediator implements AdMediator {
    /**
     * Shared by all instances; retries are posted with the mediator as token, so one instance's
     * destroy drops only its own retries.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /**
     * Ordered network list; retryCount indexes into it, so successive failures walk it from the
     * front.
     */
    private final AdPriority networkSequence = AdPriority.getInstance();
    private final ValueSupplier<Context> contextProvider;
    /**
     * Per-network throttle: a failure records the network, a success clears the record, and
     * canLoad consults it before each load.
     */
    private final FrequencyLimiter frequencyLimiter;
    /**
     * Index of the next network to try in the current round; bumped before each load and set back
     * to 0 on load success, close, final failure, or a showAd refill.
     */
    private int retryCount;
    /**
     * True from the start of a network load until a loaded, failed, opened, clicked or closed
     * event; while true, requestAd starts nothing new.
     */
    private boolean loading;
    /**
     * Wall-clock time of the last load success or open, 0 before either; isExpired measures from
     * it.
     */
    private long lastLoadTime;
    private AdCallback rewardCallback;
    private AdRequestListener loadCallback;
    /**
     * Set by showAd when the callback asks for a reload, then consumed by the first close listener
     * that fires.
     */
    private boolean reloadPending;

    private AdRewardedController admAd;
    private FanRewardedVideoAd fanAd;
    private AdRewardedController dfpAd;
    private RewardedVideoWrapper appnextAd;

    RewardedVideoMediator(final Context context) {
        contextProvider = new ValueSupplier<Context>() {
            @Override
            public Context get() {
                return context;
            }
        };
        frequencyLimiter = new FrequencyLimiter();
    }

    private Context getContext() {
        return contextProvider != null ? contextProvider.get() : null;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public void pause() {
        // Only the two AdRewardedController networks get pause and resume, and any error from them
        // is swallowed so the lifecycle call does not throw.
        try {
            if (admAd != null) admAd.pause();
            if (dfpAd != null) dfpAd.pause();
        } catch (Throwable e) {
        }
    }

    @Override
    public void resume() {
        try {
            if (admAd != null) admAd.resume();
            if (dfpAd != null) dfpAd.resume();
        } catch (Throwable e) {
        }
    }

    @Override
    public void destroy() {
        // Late listener events find null callbacks after this, so they do not reach the caller. A
        // queued failure retry is dropped.
        mainHandler.removeCallbacksAndMessages(this);
        // Each ad is released before its field is nulled, so the next request builds fresh ad
        // objects.
        AdReleaser.release(admAd);
        AdReleaser.release(fanAd);
        AdReleaser.release(dfpAd);
        AdReleaser.release(appnextAd);

        admAd = null;
        fanAd = null;
        dfpAd = null;
        appnextAd = null;

        loadCallback = null;
        rewardCallback = null;
    }

    private void logAlreadyLoading(AdNetwork net) {
        AdLog.info("clever method: RewardedVideo is loading or loaded [net: " + net.name() + "]");
    }

    /**
     * Loading is allowed with no limiter or no connection, so the limiter only vetoes while
     * online; recordLoad and clearLoadRecord likewise skip when offline, so offline failures leave
     * no record.
     */
    private boolean canLoad(AdNetwork net) {
        return frequencyLimiter == null
                || !NetworkUtils.isNetworkConnected(getContext())
                || frequencyLimiter.canLoad(net.name());
    }

    private void recordLoad(AdNetwork net) {
        if (frequencyLimiter != null && NetworkUtils.isNetworkConnected(getContext())) {
            frequencyLimiter.recordLoad(net.name());
        }
    }

    private void clearLoadRecord(AdNetwork net) {
        if (frequencyLimiter != null && NetworkUtils.isNetworkConnected(getContext())) {
            frequencyLimiter.clearLoadRecord(net.name());
        }
    }

    @Override
    public void requestAd(AdRequestListener loadCallback) {
        // A blocked request fails at once through the given listener and changes neither
        // retryCount nor loading.
        if (InvalidRequestChecker.isBlocked(getContext())) {
            this.loadCallback = loadCallback;
            notifyFailed(AdNetwork.NA, "invalid ad request");
            return;
        }
        synchronized (lock) {
            this.loadCallback = loadCallback;

            // A video loaded earlier (a preload, another screen) is reported at once: the network
            // loads below leave a loaded ad alone and would tell no one.
            if (isReady()) {
                // The reported network is the list's first entry, not necessarily the one holding
                // the video.
                notifyLoaded(networkSequence != null ? networkSequence.getNetwork(0, true) : AdNetwork.DEFAULT);
                return;
            }

            // The true argument is also passed to `getCount` and `getNetwork` in `showAd`, so both
            // walk the same list.
            AdNetwork net = networkSequence != null ? networkSequence.getNetwork(retryCount, true) : AdNetwork.DEFAULT;
            // With a null list net is DEFAULT, so every request fails here; a null or NONE entry
            // at this index reports straight to the caller without trying later entries.
            if (net == null || AdNetwork.NONE == net || AdNetwork.DEFAULT == net) {
                AdLog.info("RewardedVideo must not be null or none or default.");
                notifyFailed(net, "RewardedVideo must not be null or none or default.");
            } else if (!loading) {
                // Incremented before the load starts, so a failure's retry reads the following
                // entry. With a list of three: index 0 runs and retryCount becomes 1; each failure
                // posts a retry while retryCount is below size(), so indices 1 and 2 run, and the
                // third failure finds 3 < 3 false and reports to the caller.
                retryCount++;
                switch (net) {
                    case ADM:
                        loadAdm();
                        break;
                    case FAN:
                        loadFan();
                        break;
                    case DFP:
                        loadDfp();
                        break;
                    case APPNEXT:
                        loadAppnext();
                        break;
                    default:
                        // A network with no loader goes through the failure path, so the next list
                        // entry is still tried.
                        dispatcher.onFailed(AdNetwork.NONE, "net not found");
                }
            } else {
                AdLog.info("Wait a moment beacause an RewardedVideo is loading.");
            }
        }
    }

    void loadAdm() {
        try {
            // An id rejected by StringUtils.isEmpty throws into the catch below, which reports it
            // as this network's failure and so moves the round on to the next network.
            if (StringUtils.isEmpty(AdConfig.ADM_UNIT_ID, "unused")) throw new IllegalArgumentException("UnitId is not used");
            if (admAd == null) {
                admAd = new AdRewardedController(getContext(), AdConfig.ADM_UNIT_ID);
                // The controller is built once and reused across loads; only destroy drops it.
                admAd.setListener(admListener);
            }

            if (!canLoad(AdNetwork.ADM)) {
                reportTooFrequent(AdNetwork.ADM);
                return;
            }

            // A load in progress or an unexpired video is left alone; once isExpired is true, even
            // a loaded video is reloaded.
            if ((admAd.isLoading() || admAd.isLoaded()) && !isExpired()) {
                logAlreadyLoading(AdNetwork.ADM);
                return;
            }

            reloadAdm();
        } catch (Throwable e) {
            dispatcher.onFailed(AdNetwork.ADM, e.getMessage());
        }
    }

    void reloadAdm() {
        if (admAd != null) {
            try {
                // `loading` is set before the load call so `requestAd` ignores new requests until a
                // listener event clears it.
                loading = true;
                admAd.setTag(AdConfig.DEFAULT_TAG);
                admAd.loadAd(AdLoadOptions.createAdmRequest(getContext()));
                logAlreadyLoading(AdNetwork.ADM);
            } catch (Throwable e) {
                dispatcher.onFailed(AdNetwork.ADM, e.getMessage());
            }
        }
    }

    private void loadFan() {
        try {
            if (StringUtils.isEmpty(AdConfig.FAN_PLACEMENT_ID, "unused")) throw new IllegalArgumentException("PlacementId is not used");
            if (fanAd == null) {
                fanAd = new FanRewardedVideoAd(getContext(), AdConfig.FAN_PLACEMENT_ID);
                fanAd.setListener(fanListener);
            }

            // Reload when the FAN ad is invalidated or idle; a loaded ad is also reloaded once
            // expired, but an ad that is only loading is not restarted by expiry.
            boolean reloadable = fanAd.isAdInvalidated() || !(fanAd.isLoading() || fanAd.isAdLoaded());
            if (!reloadable && fanAd.isAdLoaded() && isExpired()) {
                reloadable = true;
            }

            if (!canLoad(AdNetwork.FAN)) {
                reportTooFrequent(AdNetwork.FAN);
            } else if (reloadable) {
                reloadFan();
            } else {
                logAlreadyLoading(AdNetwork.FAN);
            }
        } catch (Throwable e) {
            dispatcher.onFailed(AdNetwork.FAN, e.getMessage());
        }
    }


    private void releaseFan() {
        if (fanAd != null) {
            try {
                fanAd.destroy();
                // The field is cleared on both paths, so a failing destroy still lets loadFan
                // build a new ad.
                fanAd = null;
            } catch (Throwable e) {
                fanAd = null;
            }
        }
    }

    private void reloadFan() {
        if (fanAd != null) {
            try {
                loading = true;
                fanAd.setTag(AdConfig.DEFAULT_TAG);
                fanAd.loadAd();
                logAlreadyLoading(AdNetwork.FAN);
            } catch (Throwable e) {
                dispatcher.onFailed(AdNetwork.FAN, e.getMessage());
            }
        }
    }

    private void loadDfp() {
        try {
            if (StringUtils.isEmpty(AdConfig.DFP_UNIT_ID, "unused")) throw new IllegalArgumentException("UnitId is not used");
            if (dfpAd == null) {
                dfpAd = new AdRewardedController(getContext(), AdConfig.DFP_UNIT_ID);
                dfpAd.setListener(dfpListener);
            }

            if (!canLoad(AdNetwork.DFP)) {
                reportTooFrequent(AdNetwork.DFP);
                return;
            }

            // Same skip rule as ADM: busy or fresh videos are kept until expiry.
            if ((dfpAd.isLoading() || dfpAd.isLoaded()) && !isExpired()) {
                logAlreadyLoading(AdNetwork.DFP);
                return;
            }

            reloadDfp();
        } catch (Throwable e) {
            dispatcher.onFailed(AdNetwork.DFP, e.getMessage());
        }
    }

    private void reloadDfp() {
        if (dfpAd != null) {
            try {
                loading = true;
                dfpAd.setTag(AdConfig.DEFAULT_TAG);
                dfpAd.loadAd(AdLoadOptions.createDfpRequest(getContext()));
                logAlreadyLoading(AdNetwork.DFP);
            } catch (Throwable e) {
                dispatcher.onFailed(AdNetwork.DFP, e.getMessage());
            }
        }
    }

    private void loadAppnext() {
        try {
            if (StringUtils.isEmpty(AdConfig.APPNEXT_PLACEMENT_ID, "unused")) throw new IllegalArgumentException("PlacementId is not used");
            if (appnextAd == null) {
                appnextAd = new RewardedVideoWrapper(getContext(), AdConfig.APPNEXT_PLACEMENT_ID);
                appnextAd.setListener(appnextListener);
            }

            if (!canLoad(AdNetwork.APPNEXT)) {
                reportTooFrequent(AdNetwork.APPNEXT);
            } else if ((appnextAd.isLoading() || appnextAd.isLoaded()) && !isExpired()) {
                logAlreadyLoading(AdNetwork.APPNEXT);
            } else {
                reloadAppnext();
            }
        } catch (Throwable e) {
            dispatcher.onFailed(AdNetwork.APPNEXT, e.getMessage());
        }
    }

    private void releaseAppnext() {
        if (appnextAd != null) {
            try {
                appnextAd.destroy();
                appnextAd = null;
            } catch (Throwable e) {
                // Cleared even when destroy throws, so loadAppnext builds a new wrapper next time.
                appnextAd = null;
            }
        }
    }

    private void reloadAppnext() {
        if (appnextAd != null) {
            try {
                loading = true;
                appnextAd.setTag(AdConfig.DEFAULT_TAG);
                appnextAd.loadAd();
                logAlreadyLoading(AdNetwork.APPNEXT);
            } catch (Throwable e) {
                dispatcher.onFailed(AdNetwork.APPNEXT, e.getMessage());
            }
        }
    }

    @Override
    public void showAd(AdCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
        // Read once per show; the close listener of whichever network played uses it to start the
        // next load.
        reloadPending = rewardCallback != null && rewardCallback.isReloadRequested();

        boolean showed = false;
        // A null list gives 0 and leaves only the fixed fallback order below.
        final int netCount = networkSequence != null ? networkSequence.getCount(true) : 0;
        if (netCount > 0) {
            for (int i = 0; i < netCount; i++) {
                AdNetwork net = networkSequence.getNetwork(i, true);
                if (net == null || AdNetwork.NONE == net || AdNetwork.DEFAULT == net) continue;
                // An exception from one network's show is swallowed and the loop tries the next
                // entry.
                try {
                    if (AdNetwork.ADM == net) {
                        if (admAd != null && admAd.isLoaded()) {
                            admAd.show();
                            showed = true;
                            break;
                        }
                    } else if (AdNetwork.FAN == net) {
                        if (fanAd != null && fanAd.isAdLoaded()) {
                            fanAd.show();
                            showed = true;
                            break;
                        }
                    } else if (AdNetwork.DFP == net) {
                        if (dfpAd != null && dfpAd.isLoaded()) {
                            dfpAd.show();
                            showed = true;
                            break;
                        }
                    } else if (AdNetwork.APPNEXT == net) {
                        if (appnextAd != null && appnextAd.isLoaded()) {
                            appnextAd.show();
                            showed = true;
                            break;
                        }
                    }
                } catch (Throwable ignored) { }
            }
        }
        // The fixed order ADM, FAN, DFP, APPNEXT also catches a loaded network missing from the
        // list. With nothing loaded, or a failing show, onClosed is called directly on the
        // callback rather than through notifyClosed, so rewardCallback stays set.
        if (!showed) {
            try {
                if (admAd != null && admAd.isLoaded()) {
                    admAd.show();
                    showed = true;
                } else if (fanAd != null && fanAd.isAdLoaded()) {
                    fanAd.show();
                    showed = true;
                } else if (dfpAd != null && dfpAd.isLoaded()) {
                    dfpAd.show();
                    showed = true;
                } else if (appnextAd != null && appnextAd.isLoaded()) {
                    appnextAd.show();
                    showed = true;
                } else {
                    if (this.rewardCallback != null) this.rewardCallback.onClosed();
                }

            } catch (Throwable ignored) {
                if (this.rewardCallback != null) this.rewardCallback.onClosed();
            }
        }

        // With nothing shown and no load running, a new round starts from the first network using
        // the stored loadCallback, which is null if an earlier load already reported.
        if (!showed && !loading) {
            retryCount = 0;
            requestAd(loadCallback);
        }
    }

    @Override
    public boolean isReady() {
        // Any exception from an ad's state query counts as not ready.
        try {
            return (admAd != null && admAd.isLoaded())
                    || (fanAd != null && fanAd.isAdLoaded())
                    || (dfpAd != null && dfpAd.isLoaded())
                    || (appnextAd != null && appnextAd.isLoaded());
        } catch (Throwable ignored) {
        }
        return false;
    }

    public boolean isExpired() {
        // With lastLoadTime 0 nothing expires; after a load at time T, the video counts as expired
        // from T + 3,000,000 ms onward.
        return lastLoadTime > 0 && (System.currentTimeMillis() - lastLoadTime) >= 3000000L; // 50분
    }

    private void notifyClosed() {
        if (rewardCallback != null) {
            try {
                // The callback is dropped only after onClosed returns normally, so later events of
                // this show reach no one; if onClosed throws, the callback is kept.
                rewardCallback.onClosed();
                rewardCallback = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyClicked() {
        if (rewardCallback != null) {
            try {
                rewardCallback.onClicked();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyOpened() {
        if (rewardCallback != null) {
            try {
                rewardCallback.onOpened();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyRewarded(String type, String amount) {
        if (rewardCallback != null) {
            try {
                rewardCallback.onRewarded(type, amount);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyCompleted() {
        if (rewardCallback != null) {
            try {
                rewardCallback.onCompleted();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyFailed(AdNetwork net, String error) {
        if (loadCallback != null) {
            try {
                // loadCallback is one-shot: it is cleared after onFailed or onLoaded returns, so a
                // later round reports to no one unless requestAd is given a new listener.
                loadCallback.onFailed(net, error);
                loadCallback = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyLoaded(AdNetwork net) {
        if (loadCallback != null) {
            try {
                loadCallback.onLoaded(net);
                loadCallback = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void reportTooFrequent(AdNetwork net) {
        // Goes through dispatcher.onFailed, so a throttled network is recorded again and the retry
        // moves on to the next entry.
        dispatcher.onFailed(net, "RewardedVideoAd was re-loaded too frequently. Try again it after 5s, 30s or bigger");
    }

    private final RewardedVideoAdListener admListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            dispatcher.onLoaded(AdNetwork.ADM);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // The integer code is turned into text by AdMobErrorMessages before the shared failure
            // path.
            dispatcher.onFailed(AdNetwork.ADM, AdMobErrorMessages.getMessage(errorCode));
        }

        @Override
        public void onRewardedVideoAdOpened() {
            dispatcher.onOpened(AdNetwork.ADM);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The dispatcher runs first, clearing loading and delivering onClosed; a pending
            // reload then restarts this same controller directly, skipping canLoad and the expiry
            // check.
            dispatcher.onClosed(AdNetwork.ADM);

            // 리로드 요청이 있었으면...
            if (reloadPending) {
                reloadPending = false;
                reloadAdm();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            // Leaving the app is reported as a click.
            dispatcher.onClicked(AdNetwork.ADM);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            dispatcher.onRewarded(AdNetwork.ADM, rewardItem.getType(), String.valueOf(rewardItem.getAmount()));
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoCompleted() {
            dispatcher.onCompleted(AdNetwork.ADM);
        }
    };

    private final com.facebook.ads.RewardedVideoAdListener fanListener = new com.facebook.ads.RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            dispatcher.onLoaded(AdNetwork.FAN);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            dispatcher.onFailed(AdNetwork.FAN, (error != null) ? error.getErrorMessage() : "null message");
        }

        @Override
        public void onAdClicked(Ad ad) {
            dispatcher.onClicked(AdNetwork.FAN);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onRewardedVideoCompleted() {
            // This completion event carries no reward data, so fixed strings are reported as the
            // reward, followed by completion.
            dispatcher.onRewarded(AdNetwork.FAN, "fan:type", "fan:amount");
            dispatcher.onCompleted(AdNetwork.FAN);
        }

        @Override
        public void onRewardedVideoClosed() {
            dispatcher.onClosed(AdNetwork.FAN);

            // The shown FAN ad is destroyed on close, so a pending reload goes through loadFan,
            // which builds a new ad and applies the frequency check.
            releaseFan();

            // 리로드 요청이 있었으면...
            if (reloadPending) {
                reloadPending = false;
                loadFan();
            }
        }
    };

    private final RewardedVideoAdListener dfpListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            dispatcher.onLoaded(AdNetwork.DFP);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            dispatcher.onFailed(AdNetwork.DFP, AdMobErrorMessages.getMessage(errorCode));
        }

        @Override
        public void onRewardedVideoAdOpened() {
            dispatcher.onOpened(AdNetwork.DFP);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            dispatcher.onClosed(AdNetwork.DFP);

            // 리로드 요청이 있었으면...
            if (reloadPending) {
                reloadPending = false;
                reloadDfp();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            dispatcher.onClicked(AdNetwork.DFP);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            dispatcher.onRewarded(AdNetwork.DFP, rewardItem.getType(), String.valueOf(rewardItem.getAmount()));
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoCompleted() {
            dispatcher.onCompleted(AdNetwork.DFP);
        }
    };

    private final RewardedListener appnextListener = new RewardedListener() {
        @Override
        public void onLoaded(String bannerId) {
            dispatcher.onLoaded(AdNetwork.APPNEXT);
        }

        @Override
        public void onError(String error) {
            dispatcher.onFailed(AdNetwork.APPNEXT, error);
        }

        @Override
        public void onClicked() {
            dispatcher.onClicked(AdNetwork.APPNEXT);
        }

        @Override
        public void onClosed() {
            dispatcher.onClosed(AdNetwork.APPNEXT);
            // As with FAN, the wrapper is destroyed on close and a pending reload rebuilds it
            // through loadAppnext.
            releaseAppnext();

            // 리로드 요청이 있었으면...
            if (reloadPending) {
                reloadPending = false;
                loadAppnext();
            }
        }

        @Override
        public void onOpened() {
            dispatcher.onOpened(AdNetwork.APPNEXT);
        }

        @Override
        public void onVideoEnded(RewardedVideo ad) {
            // Reward type and amount are read from the finished Appnext video itself.
            dispatcher.onRewarded(AdNetwork.APPNEXT, ad.getRewardsRewardTypeCurrency(), ad.getRewardsAmountRewarded());
            dispatcher.onCompleted(AdNetwork.APPNEXT);
        }
    };

    private final EventDispatcher dispatcher = new EventDispatcher();
    private class EventDispatcher {
        public void onLoaded(AdNetwork net) {
            // A success ends the round: the next request starts again at the first network, and
            // this network's limiter record is cleared.
            retryCount = 0;
            AdLog.info(net.name() + ", RewardedVideo loaded");
            resetLoadState();
            clearLoadRecord(net);
            // callback
            notifyLoaded(net);
        }

        public void onFailed(final AdNetwork net, String error) {
            AdLog.error(net.name() + ", RewardedVideo failed: " + error);
            loading = false;
            // Each failure, including a throttled or rejected-id one, is recorded against this
            // network while online.
            recordLoad(net);
            // The retry is posted to the main looper rather than called inline. This keeps it out
            // of the current listener callback or `lock`. The stored `loadCallback` is carried
            // over. The mediator is the token, so destroy can drop it.
            if (networkSequence != null && retryCount < networkSequence.size()) {
                mainHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        requestAd(loadCallback);
                    }
                }, RewardedVideoMediator.this, SystemClock.uptimeMillis());
            } else {
                // The list is exhausted or missing, so the round resets and only the last
                // network's error reaches the caller.
                retryCount = 0;
                notifyFailed(net, error);
            }
        }

        public void onClosed(AdNetwork net) {
            // Closing ends the show and the round, so the next request starts at the first
            // network.
            retryCount = 0;
            AdLog.info(net.name() + ", RewardedVideo closed");
            loading = false;
            notifyClosed();
        }

        public void onClicked(AdNetwork net) {
            AdLog.info(net.name() + ", RewardedVideo clicked");
            loading = false;
            notifyClicked();
        }

        public void onOpened(AdNetwork net) {
            AdLog.info(net.name() + ", RewardedVideo opened");
            // Opening also stamps lastLoadTime, so expiry is measured from the later of the last
            // load and the last show.
            resetLoadState();
            notifyOpened();
        }

        public void onRewarded(AdNetwork net, String type, String amount) {
            // log
            AdLog.info(net.name() + ", RewardedVideo rewarded. type:" + type + ", amount: " + amount);
            // callback
            notifyRewarded(type, amount);
        }

        public void onCompleted(AdNetwork net) {
            AdLog.info(net.name() + ", RewardedVideo completed");
            notifyCompleted();
        }

        /**
         * Shared by load success and open: clears loading and restarts the expiry clock.
         */
        private void resetLoadState() {
            loading = false;
            lastLoadTime = System.currentTimeMillis();
        }
    }
}
