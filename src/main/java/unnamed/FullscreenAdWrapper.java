/*
 * Base for the Appnext fullscreen wrappers, whose constructors put their SDK object in ad.
 * setListener stores the caller's listener and installs five inner callbacks on that object: load
 * and error results go through dispatchLoaded and dispatchError, while click, open and close
 * events reach the listener at once, with close first running onAdFinished. loadAd rejects an
 * empty placement id without calling the SDK, and notifyFailure turns into a timeout error for the
 * listener when no ad has loaded.
 */
package unnamed;

import android.text.TextUtils;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

abstract class FullscreenAdWrapper<T extends Ad, Z extends AdEventListener> extends AppnextAdBase<T, Z> {
    Z listener;
    /**
     * Every method here reads this through getAd(), so it must be non-null before any of them runs
     * or they throw NullPointerException.
     */
    T ad;

    public T getAd() {
        return ad;
    }

    public String getPlacementId() {
        return getAd().getPlacementID();
    }

    /**
     * The callbacks are set on the SDK object only here, so a load started before this call has no
     * callbacks from this class.
     */
    public void setListener(Z listener) {
        this.listener = listener;
        getAd().setOnAdErrorCallback(errorCallback);
        getAd().setOnAdLoadedCallback(loadedCallback);
        getAd().setOnAdClickedCallback(clickedCallback);
        getAd().setOnAdClosedCallback(closedCallback);
        getAd().setOnAdOpenedCallback(openedCallback);
    }

    public void loadAd() {
        if (TextUtils.isEmpty(getPlacementId())) {
            onLoadRejected();
            // The empty-placement error enters through errorCallback as its message text, so it is
            // dispatched just like an SDK error.
            errorCallback.adError(emptyPlacementError.getErrorMessage());
        } else {
            // Every accepted load sets mute to false first, so an earlier setMute(true) is undone
            // by loading.
            setMute(false);
            getAd().loadAd();
            onLoadRequested();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        getAd().destroy();
    }

    public void show() {
        // No loaded check is made before showing; callers can consult isAdLoaded first.
        getAd().showAd();
    }

    @Override
    public boolean isAdLoaded() {
        return getAd().isAdLoaded();
    }

    public void setMute(boolean mute) {
        getAd().setMute(mute);
    }

    private final OnAdError errorCallback = new OnAdError() {
        @Override
        public void adError(final String error) {
            dispatchError(new CallbackDispatcher.Callback<String>(error) {
                @Override
                protected void deliver(boolean stale) {
                    // The listener hears a dispatched result only when deliver runs with
                    // stale false.
                    if (listener != null && !stale) {
                        listener.onError(value);
                    }
                }
            });
        }
    };

    private final OnAdLoaded loadedCallback = new OnAdLoaded() {
        @Override
        public void adLoaded(final String placement) {
            dispatchLoaded(new CallbackDispatcher.Callback<String>(placement) {
                @Override
                protected void deliver(boolean stale) {
                    if (listener != null && !stale) {
                        listener.onLoaded(value);
                    }
                }
            });
        }
    };

    private final OnAdClicked clickedCallback = new OnAdClicked() {
        @Override
        public void adClicked() {
            if (listener != null) {
                listener.onClicked();
            }
        }
    };

    private final OnAdClosed closedCallback = new OnAdClosed() {
        @Override
        public void onAdClosed() {
            // Runs before the listener hears, so the base's finish handling is done when onClosed
            // starts.
            onAdFinished();
            if (listener != null) {
                listener.onClosed();
            }
        }
    };

    private final OnAdOpened openedCallback = new OnAdOpened() {
        @Override
        public void adOpened() {
            if (listener != null) {
                listener.onOpened();
            }
        }
    };

    @Override
    protected void notifyFailure() {
        super.notifyFailure();
        if (listener != null && !isAdLoaded()) {
            listener.onError(timeoutError.getErrorMessage());
        }
    }
}
