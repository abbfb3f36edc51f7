/*
 * Chooses an ad network for each of five ad slots (native banner, native, banner, rectangle and
 * net display) and calls the renderer that draws it, one network per attempt. Each show method
 * reads the slot listener's index and network list, picks a network from that list or from the
 * shared AdPriority order, prepares the slot, advances the index and renders. When a renderer
 * reports failure, the listener's onAdFailed counts it and checks whether another attempt fits the
 * allowed size. If it fits, the next show call is posted to the main thread; otherwise the failure
 * goes to the base SlotListener. Fail counts kept in AdPriority decide when a slot renders its
 * alternate layout, and per-slot counters cap repeated failures.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.AdPriority;

import java.util.List;

/**
 * Slot related management, manage ad information.
 */
@SuppressWarnings("WeakerAccess")
final class AdSlotManager {

    /**
     * Supplies the Context, slot preparation and the default ads. It may be null: getContext then
     * returns null, and setAdPriority only logs when AdPriority is also missing.
     */
    private final AdHost host;

    /**
     * Shared network order from AdPriority.getInstance(). Each use below checks it for null and
     * then gives NONE, 0, false, "na" or 10 instead of calling into it.
     */
    private final AdPriority adPriority;

    // Per-slot retry counters, reset when an ad of that slot has loaded
    int nativeBannerCount;
    int nativeCount;
    int bannerCount;
    int rectangleCount;
    int netDisplayCount;

    /**
     * host must be assigned before init because getContext reads it; with a null host, init
     * receives a null Context. The five listener fields are instance initializers, so they already
     * exist when this body runs.
     */
    AdSlotManager(final AdHost host) {
        this.host = host;
        adPriority = AdPriority.getInstance();
        adPriority.init(getContext());

        nativeBannerCount = 0;
        nativeCount = 0;
        bannerCount = 0;
        rectangleCount = 0;
        netDisplayCount = 0;

    }

    /**
     * Recycles all five slot listeners only when finished is false; with true nothing is recycled.
     * A single try covers all five calls, so a Throwable from one is logged and the listeners
     * after it stay unrecycled.
     */
    void releaseListeners(final boolean finished) {
        if (!finished) {
            try {
                nativeListener.recycle();
                nativeBannerListener.recycle();
                bannerListener.recycle();
                rectangleListener.recycle();
                netDisplayListener.recycle();
            } catch (final Throwable throwable) {
                AdLog.error(AdSlotManager.class.getSimpleName() + ", Error while recycle listener: " + throwable.getMessage());
            }
        }
    }

    /**
     * Hands the native and banner network lists and their two-lap flags to AdPriority together
     * with the host's Context. Without AdPriority it asks the host for its default priority, and
     * without a host it only logs an error.
     */
    void setAdPriority(final List<AdNetwork> nativeList, final List<AdNetwork> bannerList, final boolean native2Lap, final boolean banner2Lap) {
        if (adPriority != null) {
            adPriority.setPriority(getContext(), nativeList, bannerList, native2Lap, banner2Lap);
        } else {
            if (hasHost()) {
                host.setDefaultAdPriority();
                AdLog.debug(AdSlotManager.class.getSimpleName() + ", setDefaultCleverAdPriority(...): adPriority must not be null");
            } else {
                AdLog.error(AdSlotManager.class.getSimpleName() + "SimpleAdDisplay must not be null");
            }
        }
    }

    /**
     * Helper method to check whether to keep ad display or not.
     * @return true if an {@link AdHost} is attached, otherwise false
     */
    boolean hasHost() {
        return host != null;
    }

    /**
     * Decides whether the slot renders its alternate layout. Picking the same network as the
     * previous attempt returns true at once and leaves every count untouched. Otherwise the stored
     * fail count for this type and network decides: 0 becomes 1 and 1 becomes 2, both returning
     * false, while a count of 2 or more is reset and returns true. Without AdPriority the result
     * is false. A Throwable from AdPriority is printed, and whatever switched held at that point
     * is returned.
     */
    private boolean isAdExhausted(int type, AdNetwork from, AdNetwork to) {
        boolean switched = from == to;
        if (!switched) {
            if (adPriority == null) {
                return switched;
            }

            try {
                int failCount = adPriority.getFailCount(type, to);
                switched = failCount >= 2;
                if (switched) {
                    adPriority.resetFailCount(type, to);
                } else {
                    adPriority.setFailCount(type, to, failCount + 1);
                }
            } catch (final Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return switched;
    }

    /**
     * Tells AdPriority that a slot type has loaded. The listeners pass 0 for native banner, 1 for
     * native, 2 for banner, 3 for rectangle and 4 for net display; codes 0 to 3 match the ones the
     * show methods pass to isAdExhausted.
     */
    private void onListenerShown(int type) {
        if (adPriority != null) {
            adPriority.onAdLoaded(type);
        }
    }

    /**
     * Null when no host is attached. Renderers and AdPriority.init receive that value exactly as
     * returned.
     */
    private Context getContext() {
        return hasHost() ? host.getContext() : null;
    }

    /**
     * nth is the 1-based attempt number, because every caller passes count + 1. It is printed over
     * the priority size, or over "na" without AdPriority. For example, the third attempt with five
     * priority entries logs "index: 3/5".
     */
    private void logAdLoad(String adType, AdNetwork ad, boolean isSwitched, int nth) {
        AdLog.debug(AdSlotManager.class.getSimpleName() +
                ", Ad is loading [net: " + ad.name() +
                ", type: " + adType +
                ", switch: " + isSwitched +
                ", index: " + nth +
                "/" + (adPriority != null ? adPriority.getPrioritySize() : "na") +
                "]");
    }

    /**
     * Picks the ad network for the current index
     *
     * @param nets         chosen ad network
     * @param isNetDisplay whether net display type or not
     * @param index        index
     * @return {@link AdNetwork} corresponding current index
     */
    private AdNetwork pickAd(List<AdNetwork> nets, boolean isNetDisplay, int index) {
        // A null list and an empty list both count as absent.
        boolean exists = nets != null && !nets.isEmpty();
        // A slot only cycles its own list when isIndependent is true and that list has entries. An
        // empty list falls through to the AdPriority order, as it does for the other slots.
        boolean isIndependent = isNetDisplay && exists;

        if (isIndependent) {
            // Wraps around the list, so the slot never runs past its end: with three networks,
            // index 4 picks nets[1]. A negative index yields NONE.
            return index > -1 ? nets.get(index % nets.size()) : AdNetwork.NONE;
        }

        if (exists) {
            // Inside the list the index picks directly. Past the end, the index continues into the
            // AdPriority order: with two listed networks, index 3 reads priority entry 1.
            if (index > -1 && index < nets.size()) {
                return nets.get(index);
            }
            // CASE: 추출 된 광고 없을 시 next lap 광고 사용
            return getAdAt(index - nets.size());
        }

        // Without a list the index reads AdPriority directly, which yields NONE when AdPriority is
        // absent.
        return getAdAt(index);
    }

    /**
     * Returns NONE without AdPriority; any other index goes to getNetworkAt unchanged.
     */
    private AdNetwork getAdAt(int index) {
        return adPriority != null ? adPriority.getNetworkAt(index) : AdNetwork.NONE;
    }

    /**
     * Get previous ad's network
     *
     * @param nets         chosen ad network
     * @param isNetDisplay whether net display type or not
     * @param index        index
     * @return previous {@link AdNetwork} corresponding current index
     */
    private AdNetwork getPreviousAd(List<AdNetwork> nets, boolean isNetDisplay, int index) {
        boolean exists = nets != null && !nets.isEmpty();
        boolean isIndependent = isNetDisplay && exists;

        if (isIndependent) {
            // Uses the same wrap as pickAd, one step back: with three networks, index 4 gives
            // nets[0]. Index 0 has no previous network and gives NONE.
            return index > 0 ? nets.get((index - 1) % nets.size()) : AdNetwork.NONE;
        }

        if (exists) {
            // CASE: 추출된 광고에 요청했으나 실패 했을시
            if (index < nets.size()) {
                // NONE never equals a network the show methods render, so the first attempt always
                // takes the fail-count path in isAdExhausted.
                return index > 0 ? nets.get(index - 1) : AdNetwork.NONE;
            }

            // CASE: next lap 광고
            return getAdAt(index - nets.size() - 1);
        }

        // Without a list this is the entry just before pickAd's getAdAt(index).
        return getAdAt(index - 1);
    }

    /**
     * True when the request names this network as a primary ad. The show methods then skip the
     * network without rendering it. A null config never causes a skip.
     */
    private boolean isAdIgnored(AdRequest config, AdNetwork ad) {
        return config != null && config.containsPrimaryAd(ad);
    }

    /**
     * The order-th network of the native (true) or non-native (false) list in AdPriority, or NONE
     * without AdPriority.
     */
    AdNetwork getAdByIndex(int order, boolean isNative) {
        return adPriority != null ? adPriority.getNetwork(order, isNative) : AdNetwork.NONE;
    }

    /**
     * Size of the native (true) or non-native (false) list in AdPriority, or 0 without AdPriority.
     */
    int getAdCount(boolean isNative) {
        return adPriority != null ? adPriority.getNetworkCount(isNative) : 0;
    }


    /**
     * Runs one attempt for the native banner slot; the listener's showAd runs it again after each
     * posted retry. The index, list and independence flag all come from the slot listener, so they
     * describe this slot only.
     */
    void showNativeBanner(ViewGroup parent, AdRequest config) {
        int count = nativeBannerListener.getIndex(config);
        List<AdNetwork> nets = nativeBannerListener.getNetworks(config);
        boolean isNetDisplay = nativeBannerListener.isIndependent(config);
        AdNetwork ad = pickAd(nets, isNetDisplay, count);

        // Null, NONE and DEFAULT all mean there is nothing to render. The host shows its default
        // native banner, and the index is not advanced.
        if (ad == null || AdNetwork.NONE == ad || AdNetwork.DEFAULT == ad) {
            host.showDefaultNativeBanner(parent, config);
        } else if (isAdIgnored(config, ad)) {
            host.prepareSlot(parent, nativeBannerListener, config);
            nativeBannerListener.setIndex(count + 1);
            AdEventReporter.report(parent, nativeBannerListener, ad.name() + ": ad ignore");
        } else {
            // Type 0 selects the native banner fail counts in AdPriority. When switched, every
            // network except MAD renders a plain banner instead of a medium native.
            boolean isSwitched = isAdExhausted(0, getPreviousAd(nets, isNetDisplay, count), ad);
            logAdLoad("Native (Medium|Banner)|Banner", ad, isSwitched, count + 1);

            // prepareSlot must run before getDisplayConfig reads the slot's config. The index is
            // advanced before rendering so a failure callback retries the next network, not this
            // one.
            host.prepareSlot(parent, nativeBannerListener, config);
            AdDisplayConfig displayConfig = nativeBannerListener.getDisplayConfig(config);
            nativeBannerListener.setIndex(count + 1);
            switch (ad) {
                case ADM:
                    // ADM uses the simple banner when switched or when mode is OFF. UNIFIED mode
                    // uses the unified medium native, and any other mode uses the standard medium
                    // native.
                    if (isSwitched || InvalidRequestChecker.isAdmMode(AdType.AdMode.OFF)) {
                        AdmSimpleRenderer.showBanner(getContext(), parent, displayConfig, nativeBannerListener);
                    } else if (InvalidRequestChecker.isAdmMode(AdType.AdMode.UNIFIED)) {
                        AdmUnifiedRenderer.showNativeMedium(getContext(), parent, displayConfig, nativeBannerListener);
                    } else {
                        AdmRenderer.showNativeMedium(getContext(), parent, displayConfig, nativeBannerListener);
                    }
                    break;

                // FAN and APPNEXT have no mode check; only the switch chooses between banner and
                // medium native.
                case FAN:
                    if (isSwitched) {
                        FanRenderer.showBanner(getContext(), parent, displayConfig, nativeBannerListener);
                    } else {
                        FanRenderer.showNativeMedium(getContext(), parent, displayConfig, nativeBannerListener);
                    }
                    break;

                case DFP:
                    // DFP follows the same switch and mode rules as ADM above.
                    if (isSwitched || InvalidRequestChecker.isDfpMode(AdType.AdMode.OFF)) {
                        DfpSimpleRenderer.showBanner(getContext(), parent, displayConfig, nativeBannerListener);
                    } else if (InvalidRequestChecker.isDfpMode(AdType.AdMode.UNIFIED)) {
                        DfpUnifiedRenderer.showNativeMedium(getContext(), parent, displayConfig, nativeBannerListener);
                    } else {
                        DfpRenderer.showNativeMedium(getContext(), parent, displayConfig, nativeBannerListener);
                    }
                    break;

                case APPNEXT:
                    if (isSwitched) {
                        AppnextRenderer.showBanner(getContext(), parent, displayConfig, nativeBannerListener);
                    } else {
                        AppnextRenderer.showNativeMedium(getContext(), parent, displayConfig, nativeBannerListener);
                    }
                    break;

                // MAD has a single layout here, so the switch makes no difference.
                case MAD:
                    MadRenderer.showDefault(getContext(), parent, displayConfig, nativeBannerListener);
                    break;

                // Any network without its own case shows the host's default native banner, after
                // the index has already been advanced.
                default:
                    host.showDefaultNativeBanner(parent, config);
                    break;
            }
        }
    }

    /**
     * Runs one attempt for the native slot with type code 1, in the same order as
     * showNativeBanner. The switched layout is a medium rectangle (a 250-high rectangle for FAN)
     * in place of the large native.
     */
    void showNativeAd(ViewGroup parent, AdRequest config) {
        int count = nativeListener.getIndex(config);
        List<AdNetwork> nets = nativeListener.getNetworks(config);
        boolean isNetDisplay = nativeListener.isIndependent(config);
        AdNetwork ad = pickAd(nets, isNetDisplay, count);

        // No renderable network: the host's default native ad is shown and the index stays as it
        // is.
        if (ad == null || AdNetwork.NONE == ad || AdNetwork.DEFAULT == ad) {
            host.showDefaultNativeAd(parent, config);
        } else if (isAdIgnored(config, ad)) {
            host.prepareSlot(parent, nativeListener, config);
            nativeListener.setIndex(count + 1);
            AdEventReporter.report(parent, nativeListener, ad.getDisplayName() + ": ad ignore");
        } else {
            // Type 1 selects the native slot's fail counts, separate from those of the other
            // slots.
            boolean isSwitched = isAdExhausted(1, getPreviousAd(nets, isNetDisplay, count), ad);
            logAdLoad("Native large|Rectangle banner", ad, isSwitched, count + 1);

            host.prepareSlot(parent, nativeListener, config);
            AdDisplayConfig displayConfig = nativeListener.getDisplayConfig(config);
            nativeListener.setIndex(count + 1);
            switch (ad) {
                case ADM:
                    // ADM also falls back to the simple medium rectangle in mode OFF, whether or
                    // not switched; otherwise UNIFIED selects the unified large native.
                    if (isSwitched || InvalidRequestChecker.isAdmMode(AdType.AdMode.OFF)) {
                        AdmSimpleRenderer.showMediumRectangle(getContext(), parent, displayConfig, nativeListener);
                    } else if (InvalidRequestChecker.isAdmMode(AdType.AdMode.UNIFIED)) {
                        AdmUnifiedRenderer.showNativeLarge(getContext(), parent, displayConfig, nativeListener);
                    } else {
                        AdmRenderer.showNativeLarge(getContext(), parent, displayConfig, nativeListener);
                    }
                    break;

                case FAN:
                    if (isSwitched) {
                        FanRenderer.showRectangleHeight250(getContext(), parent, displayConfig, nativeListener);
                    } else {
                        FanRenderer.showNativeLarge(getContext(), parent, displayConfig, nativeListener);
                    }
                    break;

                // DFP uses the same three-way choice as ADM above.
                case DFP:
                    if (isSwitched || InvalidRequestChecker.isDfpMode(AdType.AdMode.OFF)) {
                        DfpSimpleRenderer.showMediumRectangle(getContext(), parent, displayConfig, nativeListener);
                    } else if (InvalidRequestChecker.isDfpMode(AdType.AdMode.UNIFIED)) {
                        DfpUnifiedRenderer.showNativeLarge(getContext(), parent, displayConfig, nativeListener);
                    } else {
                        DfpRenderer.showNativeLarge(getContext(), parent, displayConfig, nativeListener);
                    }
                    break;

                case APPNEXT:
                    if (isSwitched) {
                        AppnextRenderer.showMediumRectangle(getContext(), parent, displayConfig, nativeListener);
                    } else {
                        AppnextRenderer.showNativeLarge(getContext(), parent, displayConfig, nativeListener);
                    }
                    break;

                // MAD always renders the large native here.
                case MAD:
                    MadRenderer.showNativeLarge(getContext(), parent, displayConfig, nativeListener);
                    break;

                default:
                    host.showDefaultNativeAd(parent, config);
                    break;
            }
        }
    }

    /**
     * Runs one attempt for the banner slot with type code 2. Here the normal layout is a banner
     * and the switch goes the other way, to a small native.
     */
    void showBannerAd(ViewGroup parent, AdRequest config) {
        int count = bannerListener.getIndex(config);
        List<AdNetwork> nets = bannerListener.getNetworks(config);
        boolean isNetDisplay = bannerListener.isIndependent(config);
        AdNetwork ad = pickAd(nets, isNetDisplay, count);

        if (ad == null || AdNetwork.NONE == ad || AdNetwork.DEFAULT == ad) {
            host.showDefaultBannerAd(parent, config);
        } else if (isAdIgnored(config, ad)) {
            host.prepareSlot(parent, bannerListener, config);
            bannerListener.setIndex(count + 1);
            AdEventReporter.report(parent, bannerListener, ad.getDisplayName() + ": ad ignore");
        } else {
            // Type 2 selects the banner slot's fail counts in AdPriority.
            boolean isSwitched = isAdExhausted(2, getPreviousAd(nets, isNetDisplay, count), ad);
            logAdLoad("Banner|Native small", ad, isSwitched, count + 1);

            host.prepareSlot(parent, bannerListener, config);
            AdDisplayConfig displayConfig = bannerListener.getDisplayConfig(config);
            bannerListener.setIndex(count + 1);
            switch (ad) {
                case ADM:
                    // ADM reaches a small native only when switched and mode is not OFF, with
                    // UNIFIED choosing the unified renderer. Every other case, including mode OFF,
                    // uses the simple banner.
                    if (isSwitched && !InvalidRequestChecker.isAdmMode(AdType.AdMode.OFF)) {
                        if (InvalidRequestChecker.isAdmMode(AdType.AdMode.UNIFIED)) {
                            AdmUnifiedRenderer.showNativeSmall(getContext(), parent, displayConfig, bannerListener);
                        } else {
                            AdmRenderer.showNativeSmall(getContext(), parent, displayConfig, bannerListener);
                        }
                    } else {
                        AdmSimpleRenderer.showBanner(getContext(), parent, displayConfig, bannerListener);
                    }
                    break;

                // FAN and APPNEXT show a small native when switched and a banner otherwise.
                case FAN:
                    if (isSwitched) {
                        FanRenderer.showNativeSmall(getContext(), parent, displayConfig, bannerListener);
                    } else {
                        FanRenderer.showBanner(getContext(), parent, displayConfig, bannerListener);
                    }
                    break;

                case DFP:
                    // DFP uses the same rule as ADM above.
                    if (isSwitched && !InvalidRequestChecker.isDfpMode(AdType.AdMode.OFF)) {
                        if (InvalidRequestChecker.isDfpMode(AdType.AdMode.UNIFIED)) {
                            DfpUnifiedRenderer.showNativeSmall(getContext(), parent, displayConfig, bannerListener);
                        } else {
                            DfpRenderer.showNativeSmall(getContext(), parent, displayConfig, bannerListener);
                        }
                    } else {
                        DfpSimpleRenderer.showBanner(getContext(), parent, displayConfig, bannerListener);
                    }
                    break;

                case APPNEXT:
                    if (isSwitched) {
                        AppnextRenderer.showNativeSmall(getContext(), parent, displayConfig, bannerListener);
                    } else {
                        AppnextRenderer.showBanner(getContext(), parent, displayConfig, bannerListener);
                    }
                    break;

                // MAD always shows its banner in this slot.
                case MAD:
                    MadRenderer.showBanner(getContext(), parent, displayConfig, bannerListener);
                    break;

                default:
                    host.showDefaultBannerAd(parent, config);
                    break;
            }
        }
    }

    /**
     * Runs one attempt for the rectangle slot with type code 3. The normal layout is a medium
     * rectangle (a 250-high rectangle for FAN); when switched, the slot uses a large native.
     */
    void showRectangleBanner(ViewGroup parent, AdRequest config) {

        int count = rectangleListener.getIndex(config);
        List<AdNetwork> nets = rectangleListener.getNetworks(config);
        boolean isNetDisplay = rectangleListener.isIndependent(config);
        AdNetwork ad = pickAd(nets, isNetDisplay, count);

        if (ad == null || AdNetwork.NONE == ad || AdNetwork.DEFAULT == ad) {
            host.showDefaultRectangleBanner(parent, config);
        } else if (isAdIgnored(config, ad)) {
            host.prepareSlot(parent, rectangleListener, config);
            rectangleListener.setIndex(count + 1);
            AdEventReporter.report(parent, rectangleListener, ad.getDisplayName() + ": ad ignore");
        } else {
            // Type 3 selects the rectangle slot's fail counts in AdPriority.
            boolean isSwitched = isAdExhausted(3, getPreviousAd(nets, isNetDisplay, count), ad);
            logAdLoad("Rectangle banner|Native large", ad, isSwitched, count + 1);

            host.prepareSlot(parent, rectangleListener, config);
            AdDisplayConfig displayConfig = rectangleListener.getDisplayConfig(config);
            rectangleListener.setIndex(count + 1);
            switch (ad) {
                case ADM:
                    // When switched with mode OFF, ADM still uses the simple medium rectangle;
                    // without a switch it always does.
                    if (isSwitched) {
                        if (InvalidRequestChecker.isAdmMode(AdType.AdMode.OFF)) {
                            AdmSimpleRenderer.showMediumRectangle(getContext(), parent, displayConfig, rectangleListener);
                        } else if (InvalidRequestChecker.isAdmMode(AdType.AdMode.UNIFIED)) {
                            AdmUnifiedRenderer.showNativeLarge(getContext(), parent, displayConfig, rectangleListener);
                        } else {
                            AdmRenderer.showNativeLarge(getContext(), parent, displayConfig, rectangleListener);
                        }
                    } else {
                        AdmSimpleRenderer.showMediumRectangle(getContext(), parent, displayConfig, rectangleListener);
                    }
                    break;

                case FAN:
                    if (isSwitched) {
                        FanRenderer.showNativeLarge(getContext(), parent, displayConfig, rectangleListener);
                    } else {
                        FanRenderer.showRectangleHeight250(getContext(), parent, displayConfig, rectangleListener);
                    }
                    break;

                case DFP:
                    // This single condition gives the same results as the nested ADM branch above:
                    // native renderers only when switched and mode is not OFF.
                    if (!isSwitched || InvalidRequestChecker.isDfpMode(AdType.AdMode.OFF)) {
                        DfpSimpleRenderer.showMediumRectangle(getContext(), parent, displayConfig, rectangleListener);
                    } else if (InvalidRequestChecker.isDfpMode(AdType.AdMode.UNIFIED)) {
                        DfpUnifiedRenderer.showNativeLarge(getContext(), parent, displayConfig, rectangleListener);
                    } else {
                        DfpRenderer.showNativeLarge(getContext(), parent, displayConfig, rectangleListener);
                    }
                    break;

                case APPNEXT:
                    if (isSwitched) {
                        AppnextRenderer.showNativeLarge(getContext(), parent, displayConfig, rectangleListener);
                    } else {
                        AppnextRenderer.showMediumRectangle(getContext(), parent, displayConfig, rectangleListener);
                    }
                    break;

                // MAD always renders its large native here.
                case MAD:
                    MadRenderer.showNativeLarge(getContext(), parent, displayConfig, rectangleListener);
                    break;

                default:
                    host.showDefaultRectangleBanner(parent, config);
                    break;
            }

        }
    }

    /**
     * Runs one attempt for the net display slot. The network comes from the same pick, but the
     * layout comes from the request's per-network size rather than a switch, so no fail count is
     * read or changed.
     */
    void showNetDisplay(ViewGroup parent, NetAdRequest config) {

        int count = netDisplayListener.getIndex(config);
        List<AdNetwork> nets = netDisplayListener.getNetworks(config);
        boolean isNetDisplay = netDisplayListener.isIndependent(config);

        // For this slot the listener's isIndependent usually decides whether pickAd wraps around
        // the request's own list.
        AdNetwork ad = pickAd(nets, isNetDisplay, count);
        if (ad == null || AdNetwork.NONE == ad || AdNetwork.DEFAULT == ad) {
            host.showDefaultNetDisplay(parent, config);
        } else if (isAdIgnored(config, ad)) {
            host.prepareSlot(parent, netDisplayListener, config);
            netDisplayListener.setIndex(count + 1);
            AdEventReporter.report(parent, netDisplayListener, ad.name() + ": ad ignore");
        } else {
            host.prepareSlot(parent, netDisplayListener, config);
            AdDisplayConfig displayConfig = netDisplayListener.getDisplayConfig(config);

            netDisplayListener.setIndex(count + 1);
            // Each helper receives count + 1 only for its log line; the index has already been
            // advanced.
            switch (ad) {
                case ADM:
                    showAdmNet(parent, config, displayConfig, count + 1);
                    break;

                case FAN:
                    showFanNet(parent, config, displayConfig, count + 1);
                    break;

                case DFP:
                    showDfpNet(parent, config, displayConfig, count + 1);
                    break;

                case APPNEXT:
                    showAppnextNet(parent, config, displayConfig, count + 1);
                    break;

                case MAD:
                    showMadNet(parent, config, displayConfig, count + 1);
                    break;

                default:
                    host.showDefaultNetDisplay(parent, config);
                    break;
            }
        }
    }

    /**
     * The ADM size in the request picks the layout. A null size shows the host's default net
     * display, even though the caller has already advanced the index.
     */
    private void showAdmNet(ViewGroup parent, NetAdRequest config, AdDisplayConfig displayConfig, int nth) {
        NetAdRequest.AdmSize type = config.getSizeConfig().getAdmSize();
        if (type == null) {
            host.showDefaultNetDisplay(parent, config);
        } else {
            logAdLoad(type.name(), AdNetwork.ADM, false, nth);
            switch (type) {
                case LARGE_BANNER:
                    AdmSimpleRenderer.showLargeBanner(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case MEDIUM_RECTANGLE:
                    AdmSimpleRenderer.showMediumRectangle(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case FLUID:
                    AdmSimpleRenderer.showFluid(getContext(), parent, displayConfig, netDisplayListener);
                    break;

                // In mode OFF, native sizes map to simple formats: large to medium rectangle,
                // medium to large banner and small to banner. Otherwise UNIFIED chooses the
                // unified renderer.
                case NATIVE_LARGE:
                    if (InvalidRequestChecker.isAdmMode(AdType.AdMode.OFF)) {
                        AdmSimpleRenderer.showMediumRectangle(getContext(), parent, displayConfig, netDisplayListener);
                    } else if (InvalidRequestChecker.isAdmMode(AdType.AdMode.UNIFIED)) {
                        AdmUnifiedRenderer.showNativeLarge(getContext(), parent, displayConfig, netDisplayListener);
                    } else {
                        AdmRenderer.showNativeLarge(getContext(), parent, displayConfig, netDisplayListener);
                    }
                    break;

                case NATIVE_MEDIUM:
                    if (InvalidRequestChecker.isAdmMode(AdType.AdMode.OFF)) {
                        AdmSimpleRenderer.showLargeBanner(getContext(), parent, displayConfig, netDisplayListener);
                    } else if (InvalidRequestChecker.isAdmMode(AdType.AdMode.UNIFIED)) {
                        AdmUnifiedRenderer.showNativeMedium(getContext(), parent, displayConfig, netDisplayListener);
                    } else {
                        AdmRenderer.showNativeMedium(getContext(), parent, displayConfig, netDisplayListener);
                    }
                    break;

                case NATIVE_SMALL:
                    if (InvalidRequestChecker.isAdmMode(AdType.AdMode.OFF)) {
                        AdmSimpleRenderer.showBanner(getContext(), parent, displayConfig, netDisplayListener);
                    } else if (InvalidRequestChecker.isAdmMode(AdType.AdMode.UNIFIED)) {
                        AdmUnifiedRenderer.showNativeSmall(getContext(), parent, displayConfig, netDisplayListener);
                    } else {
                        AdmRenderer.showNativeSmall(getContext(), parent, displayConfig, netDisplayListener);
                    }
                    break;

                // Any ADM size not listed gets the simple banner.
                default:
                    AdmSimpleRenderer.showBanner(getContext(), parent, displayConfig, netDisplayListener);
                    break;
            }
        }
    }

    /**
     * FAN sizes map one to one onto FanRenderer calls, with no mode check.
     */
    private void showFanNet(ViewGroup parent, NetAdRequest config, AdDisplayConfig displayConfig, int nth) {
        NetAdRequest.FanSize type = config.getSizeConfig().getFanSize();
        if (type == null) {
            host.showDefaultNetDisplay(parent, config);
        } else {
            logAdLoad(type.name(), AdNetwork.FAN, false, nth);
            switch (type) {
                case BANNER_HEIGHT_50:
                    FanRenderer.showBannerHeight50(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case BANNER_HEIGHT_90:
                    FanRenderer.showBannerHeight90(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case RECTANGLE_HEIGHT_250:
                    FanRenderer.showRectangleHeight250(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case NATIVE_LARGE:
                    FanRenderer.showNativeLarge(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case NATIVE_MEDIUM:
                    FanRenderer.showNativeMedium(getContext(), parent, displayConfig, netDisplayListener);
                    break;

                // The default label shares NATIVE_SMALL's body, so any size not listed renders a
                // small native.
                default:
                case NATIVE_SMALL:
                    FanRenderer.showNativeSmall(getContext(), parent, displayConfig, netDisplayListener);
                    break;
            }
        }
    }

    /**
     * Follows the same scheme as showAdmNet, with smart banner and native style as extra simple
     * sizes.
     */
    private void showDfpNet(ViewGroup parent, NetAdRequest config, AdDisplayConfig displayConfig, int nth) {
        NetAdRequest.DfpSize type = config.getSizeConfig().getDfpSize();
        if (type == null) {
            host.showDefaultNetDisplay(parent, config);
        } else {
            logAdLoad(type.name(), AdNetwork.DFP, false, nth);
            switch (type) {
                case LARGE_BANNER:
                    DfpSimpleRenderer.showLargeBanner(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case SMART_BANNER:
                    DfpSimpleRenderer.showSmartBanner(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case MEDIUM_RECTANGLE:
                    DfpSimpleRenderer.showMediumRectangle(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case NATIVE_STYLE:
                    DfpSimpleRenderer.showNativeStyle(getContext(), parent, displayConfig, netDisplayListener);
                    break;

                // In mode OFF, native sizes map to the same simple formats as for ADM.
                case NATIVE_LARGE:
                    if (InvalidRequestChecker.isDfpMode(AdType.AdMode.OFF)) {
                        DfpSimpleRenderer.showMediumRectangle(getContext(), parent, displayConfig, netDisplayListener);
                    } else if (InvalidRequestChecker.isDfpMode(AdType.AdMode.UNIFIED)) {
                        DfpUnifiedRenderer.showNativeLarge(getContext(), parent, displayConfig, netDisplayListener);
                    } else {
                        DfpRenderer.showNativeLarge(getContext(), parent, displayConfig, netDisplayListener);
                    }
                    break;

                case NATIVE_MEDIUM:
                    if (InvalidRequestChecker.isDfpMode(AdType.AdMode.OFF)) {
                        DfpSimpleRenderer.showLargeBanner(getContext(), parent, displayConfig, netDisplayListener);
                    } else if (InvalidRequestChecker.isDfpMode(AdType.AdMode.UNIFIED)) {
                        DfpUnifiedRenderer.showNativeMedium(getContext(), parent, displayConfig, netDisplayListener);
                    } else {
                        DfpRenderer.showNativeMedium(getContext(), parent, displayConfig, netDisplayListener);
                    }
                    break;

                case NATIVE_SMALL:
                    if (InvalidRequestChecker.isDfpMode(AdType.AdMode.OFF)) {
                        DfpSimpleRenderer.showBanner(getContext(), parent, displayConfig, netDisplayListener);
                    } else if (InvalidRequestChecker.isDfpMode(AdType.AdMode.UNIFIED)) {
                        DfpUnifiedRenderer.showNativeSmall(getContext(), parent, displayConfig, netDisplayListener);
                    } else {
                        DfpRenderer.showNativeSmall(getContext(), parent, displayConfig, netDisplayListener);
                    }
                    break;

                // Any DFP size not listed gets the simple banner.
                default:
                    DfpSimpleRenderer.showBanner(getContext(), parent, displayConfig, netDisplayListener);
                    break;
            }
        }
    }

    /**
     * Appnext sizes have no mode check, and sizes not listed use the plain banner.
     */
    private void showAppnextNet(ViewGroup parent, NetAdRequest config, AdDisplayConfig displayConfig, int nth) {
        NetAdRequest.AppnextSize type = config.getSizeConfig().getAppnextSize();
        if (type == null) {
            host.showDefaultNetDisplay(parent, config);
        } else {
            logAdLoad(type.name(), AdNetwork.APPNEXT, false, nth);
            switch (type) {
                case LARGE_BANNER:
                    AppnextRenderer.showLargeBanner(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case MEDIUM_RECTANGLE:
                    AppnextRenderer.showMediumRectangle(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case NATIVE_LARGE:
                    AppnextRenderer.showNativeLarge(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case NATIVE_MEDIUM:
                    AppnextRenderer.showNativeMedium(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case NATIVE_SMALL:
                    AppnextRenderer.showNativeSmall(getContext(), parent, displayConfig, netDisplayListener);
                    break;

                default:
                    AppnextRenderer.showBanner(getContext(), parent, displayConfig, netDisplayListener);
                    break;
            }
        }
    }

    /**
     * BANNER and NATIVE_LARGE have their own calls; every other size, including any added later,
     * uses showDefault.
     */
    private void showMadNet(ViewGroup parent, NetAdRequest config, AdDisplayConfig displayConfig, int nth) {
        NetAdRequest.MadSize type = config.getSizeConfig().getMadSize();
        if (type == null) {
            host.showDefaultNetDisplay(parent, config);
        } else {
            logAdLoad(type.name(), AdNetwork.MAD, false, nth);
            switch (type) {
                case BANNER:
                    MadRenderer.showBanner(getContext(), parent, displayConfig, netDisplayListener);
                    break;
                case NATIVE_LARGE:
                    MadRenderer.showNativeLarge(getContext(), parent, displayConfig, netDisplayListener);
                    break;

                default:
                    MadRenderer.showDefault(getContext(), parent, displayConfig, netDisplayListener);
                    break;
            }
        }
    }

    // Used to retry the next ad on the main thread
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Native banner slot listener. It counts failures seen at index 0, caps retries against
     * getMaxCount and clears its counter when an ad loads; the other four listeners follow the
     * same pattern with their own counter and type code.
     */
    private final AdHost.SlotListener nativeBannerListener = new CappedAdListener() {

        @Override
        void countFailure(int index) {
            if (index == 0) {
                // onAdFailed passes the slot's current index, so only failures reported
                // while that index is 0 are counted.
                nativeBannerCount++;
            }
        }

        @Override
        void showAd(ViewGroup parent, AdRequest config) {
            // With five priority entries, a sixth counted failure (6 > 5) resets the counter and
            // ends the chain through showFallback instead of starting another attempt.
            if (nativeBannerCount > 0 && nativeBannerCount > getMaxCount()) {
                nativeBannerCount = 0;
                showFallback(parent, "NativeBannerAd, The ad max size: " + getMaxCount());
            } else {
                AdSlotManager.this.showNativeBanner(parent, config);
            }
        }

        @Override
        public void onAdLoaded(ViewGroup parent, Object ad) {
            // Clears the counter and reports type 0 to AdPriority before the shared load handling
            // in CappedAdListener.
            nativeBannerCount = 0;
            onListenerShown(0);
            super.onAdLoaded(parent, ad);
        }

    };

    /**
     * Native slot listener, using nativeCount and type code 1.
     */
    private final AdHost.SlotListener nativeListener = new CappedAdListener() {

        @Override
        void countFailure(int index) {
            if (index == 0) {
                nativeCount++;
            }
        }

        @Override
        public void onAdLoaded(ViewGroup parent, Object ad) {
            nativeCount = 0;
            onListenerShown(1);
            super.onAdLoaded(parent, ad);
        }

        @Override
        void showAd(ViewGroup parent, AdRequest config) {
            // Same cap as the native banner listener: counter above getMaxCount means fallback.
            if (nativeCount > 0 && nativeCount > getMaxCount()) {
                nativeCount = 0;
                showFallback(parent, "NativeAd, The ad max size: " + getMaxCount());
            } else {
                AdSlotManager.this.showNativeAd(parent, config);
            }
        }

    };

    /**
     * Banner slot listener, using bannerCount and type code 2.
     */
    private final AdHost.SlotListener bannerListener = new CappedAdListener() {

        @Override
        void countFailure(int index) {
            if (index == 0) {
                bannerCount++;
            }
        }

        @Override
        void showAd(ViewGroup parent, AdRequest config) {
            if (bannerCount > 0 && bannerCount > getMaxCount()) {
                bannerCount = 0;
                showFallback(parent, "BannerAd, The ad max size: " + getMaxCount());
            } else {
                AdSlotManager.this.showBannerAd(parent, config);
            }
        }

        @Override
        public void onAdLoaded(ViewGroup parent, Object ad) {
            bannerCount = 0;
            onListenerShown(2);
            super.onAdLoaded(parent, ad);
        }

    };

    /**
     * Rectangle slot listener, using rectangleCount and type code 3.
     */
    private final AdHost.SlotListener rectangleListener = new CappedAdListener() {

        @Override
        void countFailure(int index) {
            if (index == 0) {
                rectangleCount++;
            }
        }

        @Override
        public void onAdLoaded(ViewGroup parent, Object ad) {
            rectangleCount = 0;
            onListenerShown(3);
            super.onAdLoaded(parent, ad);
        }

        @Override
        void showAd(ViewGroup parent, AdRequest config) {
            if (rectangleCount > 0 && rectangleCount > getMaxCount()) {
                rectangleCount = 0;
                showFallback(parent, "RectangleBannerAd, The ad max size: " + getMaxCount());
            } else {
                AdSlotManager.this.showRectangleBanner(parent, config);
            }
        }

    };

    /**
     * Net display slot listener, using netDisplayCount and type code 4.
     */
    private final AdHost.SlotListener netDisplayListener = new CappedAdListener() {

        @Override
        void countFailure(int index) {
            if (index == 0) {
                netDisplayCount++;
            }
        }

        @Override
        public void onAdLoaded(ViewGroup parent, Object ad) {
            netDisplayCount = 0;
            onListenerShown(4);
            super.onAdLoaded(parent, ad);
        }

        @Override
        void showAd(ViewGroup parent, AdRequest config) {
            if (netDisplayCount > 0 && netDisplayCount > getMaxCount()) {
                netDisplayCount = 0;
                showFallback(parent, "NetDisplayRequest, The ad max size: " + getMaxCount());
            } else {
                // config must be a NetAdRequest here, or the cast throws ClassCastException.
                AdSlotManager.this.showNetDisplay(parent, (NetAdRequest) config);
            }
        }

    };

    /**
     * Adds retrying to SlotListener: a failed render either schedules the next attempt or passes
     * the failure on. Subclasses supply showAd, which makes the next attempt for their slot, and
     * countFailure, which tracks failures in their own counter.
     */
    private abstract class CappedAdListener extends AdHost.SlotListener {

        abstract void showAd(ViewGroup parent, AdRequest config);

        abstract void countFailure(int index);

        /**
         * Both countFailure and canShowMore use the slot's current index from getIndex, read from
         * the listener's own config.
         */
        @Override
        public void onAdFailed(final ViewGroup parent, final String message) {
            final AdRequest config = getConfig();
            final int count = getIndex(config);
            countFailure(count);
            if (canShowMore(this, config, count)) {
                // Posting runs the next attempt later on the main looper instead of inside this
                // failure callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAd(parent, config);
                    }
                });
            } else {
                // When no further attempt is allowed, the base listener receives the original
                // failure message.
                showFallback(parent, message);
            }
        }

        /**
         * reset comes from SlotListener and runs before the base load handling. The subclasses
         * clear their own counters before calling this.
         */
        @Override
        public void onAdLoaded(ViewGroup parent, Object ad) {
            reset();
            super.onAdLoaded(parent, ad);
        }

        /**
         * Calls SlotListener's onAdFailed directly, skipping the retry logic of this class's
         * override, so a fallback does not post another attempt from here.
         */
        void showFallback(ViewGroup parent, String message) {
            reset();
            super.onAdFailed(parent, message);
        }

        /**
         * A slot whose isIndependent is true and whose max size is positive may retry while count
         * is below max. Otherwise the limit is priority size plus max: with five entries and max
         * 2, counts 0 to 6 may retry and 7 may not. Without AdPriority and no fixed cap, no retry
         * is allowed.
         */
        private boolean canShowMore(AdHost.SlotListener l, AdRequest config, int count) {
            boolean isFixed = false;
            int max = l.getMaxSize(config);
            if (l.isIndependent(config) && max > 0) {
                isFixed = true;
            }
            return isFixed
                    ? count < max
                    : adPriority != null && count < adPriority.getPrioritySize() + max;
        }

        /**
         * Cap for the per-slot failure counters: the priority size, or 10 without AdPriority.
         */
        int getMaxCount() {
            return adPriority != null ? adPriority.getPrioritySize() : 10;
        }

    }

}
