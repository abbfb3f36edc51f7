/*
 * Gives the FAN native wrappers one NativeAdListener to set on their SDK objects: media downloads
 * go straight to the caller's listener, and every other event is handed to FacebookAdBase's
 * adListener, so loads and errors are dispatched and can be dropped as stale.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;

abstract class FacebookNativeBase<T extends Ad> extends FacebookAdBase<T, NativeAdListener> {
    final NativeAdListener nativeListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            if (listener != null) {
                listener.onMediaDownloaded(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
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
