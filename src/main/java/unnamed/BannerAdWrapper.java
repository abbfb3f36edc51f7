/*
 * Wraps an Appnext BannerView for one placement. setListener stores the caller's BannerListener
 * and hooks an inner listener into the view; loaded and error results from the SDK go through
 * dispatchLoaded and dispatchError and reach the caller only when delivered as not stale, while
 * clicks and impressions pass straight through. loadAd sends a request with autoplay on, sound on,
 * video length "30" and empty categories and postback; an empty placement skips the SDK and
 * reports an error through the same path.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;

public final class BannerAdWrapper extends AppnextAdBase<BannerView, BannerListener> {

    private final BannerView bannerView;
    private final String placementId;

    private BannerListener listener;

    public BannerAdWrapper(Context context, String placementId) {
        this.placementId = placementId;
        bannerView = new BannerView(context);
        bannerView.setPlacementId(placementId);
    }

    public BannerView getBannerView() {
        return bannerView;
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        super.destroy();
        getBannerView().destroy();
    }

    /**
     * Until this runs the view has no listener from this class, so results of an earlier load are
     * not seen by the caller.
     */
    public void setListener(BannerListener listener) {
        this.listener = listener;
        getBannerView().setBannerListener(bannerListener);
    }

    public void setBannerSize(BannerSize bannerSize) {
        getBannerView().setBannerSize(bannerSize);
    }

    public void loadAd() {
        loadBanner("", "");
    }

    public void loadBanner(String categories, String postback) {
        // A null or empty placement is rejected without a network call, and the error enters
        // through the inner listener so it is dispatched like an SDK error.
        if (TextUtils.isEmpty(getPlacementId())) {
            onLoadRejected();
            bannerListener.onError(emptyPlacementError);
        } else {
            getBannerView().loadAd(new BannerAdRequest()
                    .setAutoPlay(true)
                    .setMute(false)
                    .setCategories(categories)
                    .setPostback(postback)
                    .setVideoLength("30"));
            onLoadRequested();
        }
    }

    private final BannerListener bannerListener = new BannerListener() {
        @Override
        public void onAdLoaded(final String placement) {
            dispatchLoaded(new CallbackDispatcher.Callback<String>(placement) {
                @Override
                protected void deliver(boolean stale) {
                    if (listener != null && !stale) {
                        listener.onAdLoaded(value);
                    }
                }
            });
        }

        @Override
        public void onError(final AppnextError error) {
            dispatchError(new CallbackDispatcher.Callback<AppnextError>(error) {
                @Override
                protected void deliver(boolean stale) {
                    if (listener != null && !stale) {
                        listener.onError(value);
                    }
                }
            });
        }

        @Override
        public void onAdClicked() {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void adImpression() {
            if (listener != null) {
                listener.adImpression();
            }
        }
    };

    /**
     * Beyond the base handling, the caller hears of the timeout only when no ad has loaded.
     */
    @Override
    protected void notifyFailure() {
        super.notifyFailure();
        if (listener != null && !isAdLoaded()) {
            listener.onError(timeoutError);
        }
    }
}
