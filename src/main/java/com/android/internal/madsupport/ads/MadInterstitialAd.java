/*
 * Loads one house ad on a background thread and shows it in a dialog. loadAd asks
 * NativeAdsRequest, using the cache file name and a URL from ApiUrls, and keeps only the first ad.
 * The result is handed back through the main-looper handler, which sets loading and ad and then
 * tells the listener. show consumes the loaded ad, so each load yields at most one display. The
 * positive button reports a click and opens the ad's url, and every dismissal reports a close.
 */
package com.android.internal.madsupport.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.internal.madsupport.model.NativeMAdDetails;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.NativeAdsRequest;
import unnamed.PackageUtils;

/**
 * A full-screen house ad of the maker's MAD server. The ad list is read off the main thread
 * (from the server when online and the cache is old, else from the cache); the first ad is shown
 * in a plain dialog with a button that opens its link.
 */
public class MadInterstitialAd {

    static final String CACHE_NAME = "mad-interstitial.json";

    /**
     * Posting to the main looper keeps state changes and listener calls on the main thread, where
     * show and the getters read them.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;
    private MadAdListener adListener;
    private boolean loading;
    private NativeMAdDetails ad;

    public MadInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(MadAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void loadAd() {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NativeMAdDetails> ads = null;
                try {
                    // Any Throwable from the request is treated the same as getting no ad.
                    ads = new NativeAdsRequest(context, CACHE_NAME).load(ApiUrls.getInstallActionUrl(context));
                } catch (Throwable ignored) {
                }
                // A null or empty list gives null, which leads to onAdFailed.
                final NativeMAdDetails first = ads != null && !ads.isEmpty() ? ads.get(0) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        ad = first;
                        // Without a listener the result is still stored, so isLoaded and show
                        // work.
                        if (adListener == null) return;
                        if (first != null) {
                            adListener.onAdLoaded();
                        } else {
                            adListener.onAdFailed("MAD: no ad");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the loaded ad once; onAdClosed follows when the dialog goes away.
     */
    public void show() {
        final NativeMAdDetails shown = ad;
        if (shown == null) return;
        // Cleared before the dialog opens, so another show() does nothing until the next
        // successful loadAd.
        ad = null;
        new AlertDialog.Builder(context)
                .setTitle(shown.getTitle())
                .setMessage(shown.getBody())
                .setPositiveButton(TextUtils.isEmpty(shown.getCta()) ? context.getString(android.R.string.ok) : shown.getCta(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (adListener != null) adListener.onAdClicked();
                                PackageUtils.openUrl(context, shown.getUrl());
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // An AlertDialog button also dismisses the dialog, so a click is followed
                        // by onAdClosed.
                        if (adListener != null) adListener.onAdClosed();
                    }
                })
                .show();
    }
}
