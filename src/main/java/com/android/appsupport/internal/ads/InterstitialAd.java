package com.android.appsupport.internal.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Handle of a completed rewarded request. The receiver marks the outcome with extras
 * ("rewarded", "bonus", "vip") and releases it with finish().
 */
public class InterstitialAd {

    private final AdNetwork network;
    private final Map<String, String> extras = new HashMap<>();
    private boolean finished;

    public InterstitialAd(AdNetwork network) {
        this.network = network;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public boolean isFinished() {
        return finished;
    }

    public void finish() {
        finished = true;
        unnamed.AdLog.info("InterstitialAd finished [net: " + network + ", extras: " + extras + "]");
    }
}
