/*
 * Shared base for the Facebook Audience Network wrappers. Subclasses set adListener, or a listener
 * that forwards to it, on their SDK object; loaded and error results go through dispatchLoaded and
 * dispatchError and reach the stored listener only if delivered as not stale, while clicks and
 * impressions are forwarded at once. When notifyFailure runs, the listener gets the timeout error
 * if nothing loaded or the loaded ad is invalidated.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

abstract class FacebookAdBase<T extends Ad, Z extends AdListener> extends CallbackDispatcher {
    /**
     * Errors for a timed-out request and for a request with no placement id.
     */
    private static final AdError timeoutError = new AdError(9001, "Ad request timed out.");
    static final AdError emptyPlacementError = new AdError(9002, "Placement ID cannot be empty");
    Z listener;

    public abstract T getAd();

    public abstract boolean isAdInvalidated();

    public void setListener(Z listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Subclass destroy methods call this first and only then destroy their SDK object.
        release();
        onAdFinished();
    }

    @Override
    protected void notifyFailure() {
        super.notifyFailure();
        if (listener != null && (!isAdLoaded() || isAdInvalidated())) {
            listener.onError(getAd(), timeoutError);
        }
    }

    final AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, final AdError error) {
            dispatchError(new CallbackDispatcher.Callback<AdError>(error) {
                @Override
                protected void deliver(boolean stale) {
                    if (listener != null && !stale) {
                        listener.onError(getAd(), value);
                    }
                }
            });
        }

        @Override
        public void onAdLoaded(Ad ad) {
            dispatchLoaded(new CallbackDispatcher.Callback<Ad>(ad) {
                @Override
                protected void deliver(boolean stale) {
                    if (listener != null && !stale) {
                        listener.onAdLoaded(value);
                    }
                }
            });
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (listener != null) {
                listener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (listener != null) {
                listener.onLoggingImpression(ad);
            }
        }
    };
}
