/*
 * Wraps a FAN NativeAd: the caller's NativeAdListener is kept in the base while
 * FacebookNativeBase's nativeListener is set on the SDK object, so media downloads pass straight
 * through and the other events go through the base's adListener. loadAd skips the SDK and reports
 * the placement error when the id is empty; loaded and invalidated state are read from the SDK
 * object.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public final class FacebookNativeAd extends FacebookNativeBase {
    private final NativeAd nativeAd;

    public FacebookNativeAd(Context context, String placementId) {
        nativeAd = new NativeAd(context, placementId);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void setListener(AdListener listener) {
        // The argument must be a NativeAdListener or the cast throws ClassCastException.
        setListener((NativeAdListener) listener);
    }

    public void setListener(NativeAdListener nativeAdListener) {
        super.setListener(nativeAdListener);
        getNativeAd().setAdListener(nativeListener);
    }

    public void loadAd() {
        if (TextUtils.isEmpty(getPlacementId())) {
            onLoadRejected();
            adListener.onError(getNativeAd(), emptyPlacementError);
        } else {
            getNativeAd().loadAd();
            onLoadRequested();
        }
    }

    @Override
    public boolean isAdInvalidated() {
        return getNativeAd().isAdInvalidated();
    }

    @Override
    public boolean isAdLoaded() {
        return getNativeAd().isAdLoaded();
    }

    @Override
    public void destroy() {
        super.destroy();
        getNativeAd().destroy();
    }

    public String getPlacementId() {
        return getNativeAd().getPlacementId();
    }

    @Override
    public Ad getAd() {
        return getNativeAd();
    }
}
