package com.landaria.videoeditor.videotomp3.model;

/**
 * One promoted app from the remote config or the promo list: icon, title, sponsor line, body,
 * cover image, store link and package name. Entries without an "enable" flag are enabled. A card
 * is shown only when the cover is set, which getKey and getId also return.
 */
public class PromoApp {

    private boolean enable;
    private String icon;
    private String title;
    private String sponsored;
    private String body;
    private String cover;
    private String url;
    private String pkg;

    public PromoApp(boolean enable, String icon, String title, String sponsored, String body,
                    String cover, String url, String pkg) {
        this.enable = enable;
        this.icon = icon;
        this.title = title;
        this.sponsored = sponsored;
        this.body = body;
        this.cover = cover;
        this.url = url;
        this.pkg = pkg;
    }

    public PromoApp(String icon, String title, String sponsored, String body, String cover,
                    String url, String pkg) {
        this(true, icon, title, sponsored, body, cover, url, pkg);
    }

    public boolean isActive() {
        return enable;
    }

    public boolean isEnabled() {
        return enable;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSocialContext() {
        return sponsored;
    }

    public String getPublisher() {
        return sponsored;
    }

    public String getDescription() {
        return body;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverUrl() {
        return cover;
    }

    public String getKey() {
        return cover;
    }

    public String getId() {
        return cover;
    }

    public String getLink() {
        return url;
    }

    public String getPackageName() {
        return pkg;
    }

    public String getPackageId() {
        return pkg;
    }
}
