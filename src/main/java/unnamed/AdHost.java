/*
 * Lets the slot code reach its owner through an interface. prepareSlot binds a SlotListener to the
 * request it serves, and the showDefault methods draw a slot's fallback when no network ad is
 * used. SlotListener reads what it needs from that bound request, so the request's state doubles
 * as the waterfall position and the request's callback receives the forwarded results.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdLoadCallback;
import com.android.appsupport.internal.ads.AdNetwork;

import java.util.List;

/**
 * What the slot manager needs from its owner: a context, the slot preparation and the default
 * (house) ad of each slot.
 */
interface AdHost {

    Context getContext();

    void setDefaultAdPriority();

    void prepareSlot(ViewGroup parent, SlotListener listener, AdRequest config);

    void showDefaultNativeBanner(ViewGroup parent, AdRequest config);

    void showDefaultNativeAd(ViewGroup parent, AdRequest config);

    void showDefaultBannerAd(ViewGroup parent, AdRequest config);

    void showDefaultRectangleBanner(ViewGroup parent, AdRequest config);

    void showDefaultNetDisplay(ViewGroup parent, NetAdRequest config);

    /**
     * Listener of one slot type. It follows the request it was prepared with: the request's state
     * is the slot's waterfall index. Results go on to the request's own callback.
     */
    abstract class SlotListener extends AdLoadCallback {
        /**
         * Set by prepareSlot and cleared by recycle. setIndex, reset and the three callbacks use
         * this field; the other helpers read the request passed to them instead.
         */
        AdRequest config;

        AdRequest getConfig() {
            return config;
        }

        /**
         * A null request counts as index 0, the start of the waterfall.
         */
        int getIndex(AdRequest config) {
            return config != null ? config.getState() : 0;
        }

        void setIndex(int index) {
            if (config != null) config.setState(index);
        }

        /**
         * Reads the builder's secondary list, returning null when the request or its builder is
         * missing.
         */
        List<AdNetwork> getNetworks(AdRequest config) {
            return config != null && config.getBuilder() != null ? config.getBuilder().secondaryAds : null;
        }

        boolean isIndependent(AdRequest config) {
            return config instanceof NetAdRequest;
        }

        int getMaxSize(AdRequest config) {
            return config instanceof NetAdRequest ? ((NetAdRequest) config).getMaxSize() : 0;
        }

        AdDisplayConfig getDisplayConfig(AdRequest config) {
            return config != null ? config.getDataSource() : null;
        }

        /**
         * Rewinds the bound request to index 0; does nothing when no request is bound.
         */
        void reset() {
            setIndex(0);
        }

        void recycle() {
            config = null;
        }

        @Override
        public void onAdLoaded(ViewGroup parent, Object ad) {
            // After recycle the bound request is null, so results arriving later are dropped
            // without error.
            AdLoadCallback callback = config != null ? config.getRenderer() : null;
            if (callback != null) callback.onAdLoaded(parent, ad);
        }

        @Override
        public void onAdFailed(ViewGroup parent, String message) {
            AdLoadCallback callback = config != null ? config.getRenderer() : null;
            if (callback != null) callback.onAdFailed(parent, message);
        }

        @Override
        public void onAdClicked(ViewGroup parent) {
            AdLoadCallback callback = config != null ? config.getRenderer() : null;
            if (callback != null) callback.onAdClicked(parent);
        }
    }
}
