package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Drives an AdMob InterstitialAd; the caller's listener is reached only through adListener.
 */
public final class AdmInterstitialAd extends AdLoaderBase<InterstitialAd> {

    private final InterstitialAd interstitialAd;
    private String adUnitId;

    public AdmInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(adListener);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        interstitialAd.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener listener) {
        setAdListenerInternal(listener);
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    /**
     * The SDK has no per-ad sound setting; interstitials play as the SDK decides.
     */
    public void setMuted(boolean muted) {
    }

    public void loadAd(AdRequest request) {
        // With no ad unit id no SDK request is made and 9002 is reported, as in AdRewardedController.
        if (TextUtils.isEmpty(adUnitId)) {
            cancel();
            adListener.onAdFailedToLoad(9002);
            return;
        }
        interstitialAd.loadAd(request);
        onRequested();
    }

    public void show() {
        interstitialAd.show();
    }
}
