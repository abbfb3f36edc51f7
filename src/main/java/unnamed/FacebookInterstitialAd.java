/*
 * Wraps a FAN InterstitialAd. setListener keeps the caller's InterstitialAdListener in the base
 * and installs an inner listener that sends load, error, click and impression events to the base's
 * adListener, so loads and errors are dispatched, while display and dismiss events go straight to
 * the caller. Dismissal calls onAdFinished before the caller hears of it. loadAd takes the SDK
 * cache flags and rejects an empty placement id without a network call.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.EnumSet;

public final class FacebookInterstitialAd extends FacebookAdBase {
    private InterstitialAd interstitialAd;

    public FacebookInterstitialAd(Context context, String placementId) {
        interstitialAd = new InterstitialAd(context, placementId);
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public void setListener(AdListener adListener) {
        // Any AdListener passed here must be an InterstitialAdListener; the cast throws
        // ClassCastException otherwise.
        setListener((InterstitialAdListener) adListener);
    }

    public void setListener(InterstitialAdListener interstitialAdListener) {
        super.setListener(interstitialAdListener);
        getInterstitialAd().setAdListener(interstitialListener);
    }

    @Override
    public boolean isAdInvalidated() {
        return getInterstitialAd().isAdInvalidated();
    }

    @Override
    public void destroy() {
        super.destroy();
        getInterstitialAd().destroy();
    }

    /**
     * Reads the loaded flag from the SDK object, and this is the value the base's notifyFailure
     * consults when deciding whether to report a timeout.
     */
    @Override
    public boolean isAdLoaded() {
        return getInterstitialAd().isAdLoaded();
    }

    /**
     * FAN interstitials have no sound setting; they play as the SDK decides.
     */
    public void setMuted(boolean muted) {
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        if (TextUtils.isEmpty(getPlacementId())) {
            onLoadRejected();
            adListener.onError(getInterstitialAd(), emptyPlacementError);
        } else {
            getInterstitialAd().loadAd(cacheFlags);
            onLoadRequested();
        }
    }

    public String getPlacementId() {
        return getInterstitialAd().getPlacementId();
    }

    @Override
    public Ad getAd() {
        return getInterstitialAd();
    }

    public boolean show() {
        return getInterstitialAd().show();
    }

    private final InterstitialAdListener interstitialListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (listener != null) {
                ((InterstitialAdListener) listener).onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // onAdFinished runs before the caller's dismiss callback, so the base's finish
            // handling is done when the caller's callback starts.
            onAdFinished();
            if (listener != null) {
                ((InterstitialAdListener) listener).onInterstitialDismissed(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Load and error events go through the base's adListener so they are dispatched and
            // can be dropped as stale, as in the other FAN wrappers.
            adListener.onError(ad, adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            adListener.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            adListener.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            adListener.onLoggingImpression(ad);
        }
    };
}
