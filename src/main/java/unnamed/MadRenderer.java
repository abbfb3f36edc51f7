/*
 * Loads house ads from a fixed JSON request on a new background thread, then hands the first one
 * back to the main thread to be inflated into the given ViewGroup. The public entry points differ
 * only in the layout they pass to show. Shown, clicked and failed outcomes are all reported
 * through AdEventReporter with the same group and callback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdLoadCallback;
import com.android.internal.madsupport.model.NativeMAdDetails;
import com.landaria.videoeditor.videotomp3.R;

import java.util.List;

/**
 * Draws a house ad of the MAD server into a slot, in the promo layouts. The list is read off the
 * main thread (server when online and the cache is old, else the cache).
 */
public class MadRenderer {

    /**
     * Static main-looper Handler that brings the loaded ad back to the UI thread, where views may
     * be inflated and changed.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showBanner(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        show(context, group, callback, R.layout.layout_promo_app_tiny);
    }

    public static void showNativeLarge(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        show(context, group, callback, R.layout.layout_promo_app_large);
    }

    public static void showDefault(Context context, ViewGroup group, AdDisplayConfig config, AdLoadCallback callback) {
        show(context, group, callback, R.layout.layout_promo_app_tiny);
    }

    private static void show(final Context context, final ViewGroup group, final AdLoadCallback callback, final int layout) {
        // Checked before any thread starts, so this failure is reported at once on the caller's
        // thread.
        if (context == null || group == null) {
            AdEventReporter.reportFailure(group, callback, "MAD: The Context or ViewGroup must not be null");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NativeMAdDetails> ads = null;
                // Any Throwable from building the request or loading is swallowed, leaving ads
                // null so the main thread reports no ad.
                try {
                    ads = new NativeAdsRequest(context, "mad-native.json").load(ApiUrls.getInstallActionUrl(context));
                } catch (Throwable ignored) {
                }
                final NativeMAdDetails ad = ads != null && !ads.isEmpty() ? ads.get(0) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ad == null) {
                            AdEventReporter.reportFailure(group, callback, "MAD: no ad");
                        } else {
                            addAdView(context, group, callback, layout, ad);
                        }
                    }
                });
            }
        }).start();
    }

    private static void addAdView(final Context context, final ViewGroup group, final AdLoadCallback callback, int layout, final NativeMAdDetails ad) {
        try {
            // attachToRoot is false so the group's layout params are used, while the view is added
            // below only after the old children are removed.
            View adView = LayoutInflater.from(context).inflate(layout, group, false);
            ((TextView) adView.findViewById(R.id.native_ad_title)).setText(ad.getTitle());
            ((TextView) adView.findViewById(R.id.native_ad_social_context)).setText(ad.getBody());
            TextView callToAction = adView.findViewById(R.id.native_ad_call_to_action);
            callToAction.setText(ad.getCta());
            callToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is reported before the ad's URL is opened.
                    AdEventReporter.reportClick(group, callback);
                    PackageUtils.openUrl(context, ad.getUrl());
                }
            });
            // Clears the slot so it holds only this ad, even when shown again.
            group.removeAllViews();
            group.addView(adView);
            group.setVisibility(View.VISIBLE);
            AdEventReporter.reportShown(ad, group, callback);
        } catch (Throwable throwable) {
            AdEventReporter.reportFailure(group, callback, "MAD: " + throwable.getMessage());
        }
    }
}
