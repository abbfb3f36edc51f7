/*
 * Wraps an Appnext NativeAd for one placement. setListener keeps the caller's NativeAdListener and
 * sets an inner listener on the SDK object; loads and errors go through dispatchLoaded and
 * dispatchError and reach the caller only when delivered as not stale, while clicks and
 * impressions pass straight through. loadAd asks for static-only caching, all creative types and
 * short, low-quality video, and an empty placement id is reported through the same error path
 * without calling the SDK.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;

public final class NativeAdWrapper extends AppnextAdBase<NativeAd, NativeAdListener> {

    /**
     * Kept apart from the SDK object so the empty check in loadAd reads the id exactly as passed
     * to the constructor.
     */
    private final String placementId;
    private final NativeAd nativeAd;

    private NativeAdListener listener;

    public NativeAdWrapper(Context context, String placementId) {
        this.placementId = placementId;
        nativeAd = new NativeAd(context, placementId);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setListener(com.appnext.nativeads.NativeAdListener nativeAdListener) {
        this.listener = nativeAdListener;
        getNativeAd().setAdListener(nativeListener);
    }

    public void loadAd() {
        if (TextUtils.isEmpty(getPlacementId())) {
            onLoadRejected();
            nativeListener.onError(getNativeAd(), emptyPlacementError);
        } else {
            getNativeAd().loadAd(new NativeAdRequest()
                    .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                    .setCreativeType(NativeAdRequest.CreativeType.ALL)
                    .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                    .setVideoQuality(NativeAdRequest.VideoQuality.LOW));

            onLoadRequested();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        getNativeAd().destroy();
    }

    private final NativeAdListener nativeListener = new NativeAdListener() {

        @Override
        public void onAdLoaded(final NativeAd ad) {
            dispatchLoaded(new CallbackDispatcher.Callback<NativeAd>(ad) {
                @Override
                protected void deliver(boolean stale) {
                    if (listener != null && !stale) {
                        listener.onAdLoaded(value);
                    }
                }
            });
        }

        @Override
        public void onError(NativeAd ad, final AppnextError error) {
            dispatchError(new CallbackDispatcher.Callback<AppnextError>(error) {
                @Override
                protected void deliver(boolean stale) {
                    if (listener != null && !stale) {
                        // Reports the wrapped NativeAd, not the ad object the SDK passed with the
                        // error.
                        listener.onError(getNativeAd(), value);
                    }
                }
            });
        }

        @Override
        public void onAdClicked(NativeAd adCallback) {
            if (listener != null) {
                listener.onAdClicked(adCallback);
            }
        }

        @Override
        public void adImpression(NativeAd nativeAd) {
            if (listener != null) {
                listener.adImpression(nativeAd);
            }
        }
    };

    @Override
    protected void notifyFailure() {
        super.notifyFailure();
        // Beyond the base handling, the caller hears a timeout only when isAdLoaded reports
        // nothing loaded; this class does not override isAdLoaded.
        if (listener != null && !isAdLoaded()) {
            listener.onError(getNativeAd(), timeoutError);
        }
    }
}
