package com.landaria.videoeditor.videotomp3.model;

/**
 * A plain holder of the config's app section: the two TTLs and the update prompt. The numbers
 * start at 0 and the strings at null, and no setter checks its input.
 */
public class AppInfo {

    /**
     * Kept as plain ints, in milliseconds.
     */
    private int requestTtl;
    private int promoTtl;
    private boolean forceUpdate;
    private String packageName;
    private int versionCode;
    private String title;
    private String message;
    private String url;

    public AppInfo() {}

    public int getRequestTtl() {
        return requestTtl;
    }

    public void setRequestTtl(int requestTtl) {
        this.requestTtl = requestTtl;
    }

    public int getPromoTtl() {
        return promoTtl;
    }

    public void setPromoTtl(int promoTtl) {
        this.promoTtl = promoTtl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
