/*
 * Wraps one AdView and attaches the base class's adListener at construction, so SDK events pass
 * through AdLoaderBase before they reach the listener given to setAdListener. The AdView needs its
 * size and unit id set before loadAd.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads one AdMob banner view.
 */
class AdMobBannerLoader extends AdLoaderBase<AdView> {

    private final AdView adView;

    AdMobBannerLoader(Context context) {
        adView = new AdView(context);
        adView.setAdListener(adListener);
    }

    void setAdSize(AdSize adSize) {
        adView.setAdSize(adSize);
    }

    void setAdUnitId(String adUnitId) {
        adView.setAdUnitId(adUnitId);
    }

    void setAdListener(AdListener listener) {
        setAdListenerInternal(listener);
    }

    AdView getAdView() {
        return adView;
    }

    void loadAd(AdRequest request) {
        adView.loadAd(request);
        // onRequested follows the SDK call, so the base dispatcher is told only after the request
        // has been handed to the view.
        onRequested();
    }
}
