/*
 * Same arrangement as the native ad wrapper, around a FAN NativeBannerAd: the caller's
 * NativeAdListener is stored in the base, FacebookNativeBase's nativeListener is set on the SDK
 * object, and load and error results travel through the base's dispatching adListener. An empty
 * placement id makes loadAd report an error through that listener instead of calling the SDK.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

public final class FacebookNativeBannerAd extends FacebookNativeBase {
    private NativeBannerAd nativeBannerAd;

    public FacebookNativeBannerAd(Context context, String placementId) {
        nativeBannerAd = new NativeBannerAd(context, placementId);
    }

    public NativeBannerAd getNativeBannerAd() {
        return nativeBannerAd;
    }

    @Override
    public void setListener(AdListener adListener) {
        // Casts to NativeAdListener, so a plain AdListener throws ClassCastException.
        setListener((NativeAdListener) adListener);
    }

    public void setListener(NativeAdListener nativeAdListener) {
        super.setListener(nativeAdListener);
        // Installs the shared forwarding listener, not the caller's, so the caller sees loads and
        // errors only after dispatch.
        getNativeBannerAd().setAdListener(nativeListener);
    }

    public void loadAd() {
        if (TextUtils.isEmpty(getPlacementId())) {
            onLoadRejected();
            adListener.onError(getNativeBannerAd(), emptyPlacementError);
        } else {
            getNativeBannerAd().loadAd();
            onLoadRequested();
        }
    }

    @Override
    public boolean isAdInvalidated() {
        return getNativeBannerAd().isAdInvalidated();
    }

    @Override
    public boolean isAdLoaded() {
        return getNativeBannerAd().isAdLoaded();
    }

    @Override
    public void destroy() {
        super.destroy();
        getNativeBannerAd().destroy();
    }

    public String getPlacementId() {
        return getNativeBannerAd().getPlacementId();
    }

    @Override
    public Ad getAd() {
        return getNativeBannerAd();
    }
}
