// Stand-in for AppNext's com.appnext.nativeads.NativeAd: every load fills with a placeholder ad
// titled "Ad" (no icon, no media); onAdLoaded is posted on the main looper, clicks on the
// registered views report onAdClicked.
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {}

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    /**
     * A fixed title, where AppNext returns the title of the loaded ad.
     */
    public String getAdTitle() {
        return "Ad";
    }

    public String getAdDescription() {
        return "";
    }

    public String getCTAText() {
        return "";
    }

    public String getStoreRating() {
        return "0";
    }

    public String getIconURL() {
        return "";
    }

    /**
     * Leaves the ImageView untouched; AppNext downloads the image at the URL into it.
     */
    public void downloadAndDisplayImage(ImageView imageView, String url) {}

    public void setMediaView(MediaView mediaView) {}

    public void setNativeAdView(NativeAdView nativeAdView) {}

    public void registerClickableViews(List<View> views) {
        for (View view : views) {
            if (view == null) continue;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public void destroy() {}
}
