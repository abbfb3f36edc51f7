/*
 * Wraps a FAN AdView whose placement id and size are fixed at construction. The caller's listener
 * is stored in the base and the base's adListener is set on the view, so loads and errors go
 * through the base's dispatch. An empty placement id is rejected without calling the SDK.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public final class FacebookBannerAd extends FacebookAdBase {

    private final AdView adView;

    public FacebookBannerAd(Context context, String placementId, AdSize adSize) {
        adView = new AdView(context, placementId, adSize);
    }

    public AdView getAdView() {
        return adView;
    }

    @Override
    public void setListener(AdListener adListener) {
        super.setListener(adListener);
        getAdView().setAdListener(this.adListener);
    }

    @Override
    public boolean isAdInvalidated() {
        return getAdView().isAdInvalidated();
    }

    @Override
    public void destroy() {
        super.destroy();
        getAdView().destroy();
    }

    public void loadAd() {
        if (TextUtils.isEmpty(getPlacementId())) {
            onLoadRejected();
            adListener.onError(getAdView(), emptyPlacementError);
        } else {
            getAdView().loadAd();
            onLoadRequested();
        }
    }

    public String getPlacementId() {
        return getAdView().getPlacementId();
    }

    @Override
    public Ad getAd() {
        return getAdView();
    }
}
