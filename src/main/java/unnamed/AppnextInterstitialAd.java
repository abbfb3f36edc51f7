/*
 * Wraps an Appnext Interstitial built so the back button can close it, with autoplay and mute
 * setters that go straight to the SDK object; loading, showing and callbacks come from
 * FullscreenAdWrapper.
 */
package unnamed;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;

public final class AppnextInterstitialAd extends FullscreenAdWrapper<Interstitial, AdEventListener> {

    public AppnextInterstitialAd(Context context, String placementId) {
        InterstitialConfig config = new InterstitialConfig();
        config.backButtonCanClose = true;
        ad = new Interstitial(context, placementId, config);
    }

    public void setAutoPlay(boolean autoPlay) {
        getAd().setAutoPlay(autoPlay);
    }

    @Override
    public void setMute(boolean mute) {
        getAd().setMute(mute);
    }
}
