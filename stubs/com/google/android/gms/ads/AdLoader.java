// Stand-in for Google Mobile Ads' native com.google.android.gms.ads.AdLoader: every load fills with
// placeholder native ads, one posted per requested ad to the first registered format (unified,
// app install, content); isLoading() is already false when the last one arrives.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final Builder builder;
    private int pending;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public void loadAd(AdRequest adRequest) {
        loadAds(adRequest, 1);
    }

    public void loadAd(PublisherAdRequest adRequest) {
        loadAds(null, 1);
    }

    public void loadAds(AdRequest adRequest, int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posts one ad per requested count with no cap, while Google's loadAds serves at most
        // five.
        for (int i = 0; i < count; i++) {
            pending++;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pending--;
                    // Delivers to the first registered format in this order; Google's AdLoader
                    // serves whichever registered format the returned ad has.
                    if (builder.unified != null) {
                        builder.unified.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                    } else if (builder.appInstall != null) {
                        builder.appInstall.onAppInstallAdLoaded(new NativeAppInstallAd());
                    } else if (builder.content != null) {
                        builder.content.onContentAdLoaded(new NativeContentAd());
                    } else if (builder.adListener != null) {
                        builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                }
            });
        }
    }

    public static final class Builder {
        AdListener adListener;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unified;
        NativeContentAd.OnContentAdLoadedListener content;
        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstall;

        public Builder(Context context, String adUnitId) {}

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            unified = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            content = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstall = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
