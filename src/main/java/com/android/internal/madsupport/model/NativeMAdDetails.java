/*
 * Immutable holder of one ad's nine text fields, all set once in the constructor. Only title,
 * body, call-to-action and url have getters; MadInterstitialAd uses them for its dialog and link.
 */
package com.android.internal.madsupport.model;

/**
 * One house ad of the MAD server.
 */
public class NativeMAdDetails {
    private final String title;
    private final String icon;
    private final String sponsored;
    private final String body;
    private final String cover;
    private final String cta;
    private final String video;
    private final String url;
    private final String pkg;

    /**
     * Every parameter is a String, so swapped arguments still compile; the order must match the
     * declaration.
     */
    public NativeMAdDetails(String title, String icon, String sponsored, String body, String cover,
                            String cta, String video, String url, String pkg) {
        this.title = title;
        this.icon = icon;
        this.sponsored = sponsored;
        this.body = body;
        this.cover = cover;
        this.cta = cta;
        this.video = video;
        this.url = url;
        this.pkg = pkg;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCta() {
        return cta;
    }

    public String getUrl() {
        return url;
    }
}
