/*
 * A mutable holder that groups the remote config's three promo placements with the app section.
 * Each getter returns exactly what its setter last stored, so callers check every value for null
 * before use.
 */
package com.landaria.videoeditor.videotomp3.model;

/**
 * Holds three PromoApp values and one AppInfo. Every field starts null, and the setters
 * accept null.
 */
public class AppConfig {

    /**
     * Each placement has its own field, so one PromoApp instance may be stored in more than one of
     * them.
     */
    private PromoApp promoView;
    private PromoApp promoLaunch;
    private PromoApp promoExit;
    private AppInfo appInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public PromoApp getPromoView() {
        return promoView;
    }

    public void setPromoView(PromoApp promoView) {
        this.promoView = promoView;
    }

    public PromoApp getPromoLaunch() {
        return promoLaunch;
    }

    public void setPromoLaunch(PromoApp promoLaunch) {
        this.promoLaunch = promoLaunch;
    }

    public PromoApp getPromoExit() {
        return promoExit;
    }

    public void setPromoExit(PromoApp promoExit) {
        this.promoExit = promoExit;
    }
}
