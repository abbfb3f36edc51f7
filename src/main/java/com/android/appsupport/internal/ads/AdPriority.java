package com.android.appsupport.internal.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The order in which networks are tried: one list for full-screen ads (interstitial, rewarded),
 * one for native slots and one for banner slots. An index out of range gives NONE.
 */
public class AdPriority {

    private static AdPriority instance;

    private static final List<AdNetwork> DEFAULT_NETWORKS = Collections.unmodifiableList(Arrays.asList(
            AdNetwork.ADM, AdNetwork.FAN, AdNetwork.DFP, AdNetwork.APPNEXT, AdNetwork.MAD));

    private List<AdNetwork> fullScreenNetworks = DEFAULT_NETWORKS;
    private List<AdNetwork> nativeNetworks = DEFAULT_NETWORKS;
    private List<AdNetwork> bannerNetworks = DEFAULT_NETWORKS;
    private boolean native2Lap;

    // fail counts per slot type and network
    private final Map<String, Integer> failCounts = new HashMap<>();

    public static synchronized AdPriority getInstance() {
        if (instance == null) {
            instance = new AdPriority();
        }
        return instance;
    }

    public void init(Context context) {
        unnamed.AdLog.debug("AdPriority: " + fullScreenNetworks + " / " + nativeNetworks + " / " + bannerNetworks);
    }

    /**
     * A null list keeps the one set before. With native2Lap the native list is tried twice.
     */
    public void setPriority(Context context, List<AdNetwork> nativeList, List<AdNetwork> bannerList, boolean native2Lap, boolean banner2Lap) {
        if (nativeList != null) nativeNetworks = new ArrayList<>(nativeList);
        if (bannerList != null) bannerNetworks = new ArrayList<>(bannerList);
        this.native2Lap = native2Lap;
    }

    /**
     * Sets the full-screen list.
     */
    public void load(Context context, List<AdNetwork> networks) {
        if (networks != null) fullScreenNetworks = new ArrayList<>(networks);
    }

    private static AdNetwork get(List<AdNetwork> networks, int index) {
        return index >= 0 && index < networks.size() ? networks.get(index) : AdNetwork.NONE;
    }

    /**
     * The network at index in the full-screen list (fullScreen true) or the banner list.
     */
    public AdNetwork getNetwork(int index, boolean fullScreen) {
        return get(fullScreen ? fullScreenNetworks : bannerNetworks, index);
    }

    public int getNetworkCount(boolean fullScreen) {
        return (fullScreen ? fullScreenNetworks : bannerNetworks).size();
    }

    public int getCount(boolean fullScreen) {
        return getNetworkCount(fullScreen);
    }

    /**
     * The network at index in the native slot order, laps included.
     */
    public AdNetwork getNetworkAt(int index) {
        if (index < 0 || index >= getPrioritySize() || nativeNetworks.isEmpty()) return AdNetwork.NONE;
        return nativeNetworks.get(index % nativeNetworks.size());
    }

    public int getPrioritySize() {
        return nativeNetworks.size() * (native2Lap ? 2 : 1);
    }

    public int size() {
        return fullScreenNetworks.size();
    }

    public int getMaxAttempts() {
        return fullScreenNetworks.size();
    }

    private static String key(int slot, AdNetwork network) {
        return slot + ":" + network;
    }

    public synchronized int getFailCount(int slot, AdNetwork network) {
        Integer count = failCounts.get(key(slot, network));
        return count != null ? count : 0;
    }

    public synchronized void setFailCount(int slot, AdNetwork network, int count) {
        failCounts.put(key(slot, network), count);
    }

    public synchronized void resetFailCount(int slot, AdNetwork network) {
        failCounts.remove(key(slot, network));
    }

    /**
     * An ad of the slot loaded: its fail counts start again.
     */
    public synchronized void onAdLoaded(int slot) {
        for (AdNetwork network : AdNetwork.values()) {
            failCounts.remove(key(slot, network));
        }
    }

    synchronized void clearFailCounts() {
        failCounts.clear();
    }
}
