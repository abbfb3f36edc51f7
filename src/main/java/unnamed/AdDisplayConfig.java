/*
 * Collects a slot's drawing options through chained setters, each storing its value and returning
 * the same instance so calls can be strung together. The fields are package-visible, so
 * same-package code such as AdConfigBuilder reads the layout ids directly, while only background,
 * height and minHeight have public getters. Every int is 0 until its setter runs.
 */
package unnamed;

/**
 * How a slot draws its ad: background, size, and the custom layouts per network (0 = the
 * network's own layout).
 */
public class AdDisplayConfig {
    int background;
    int height;
    int minHeight;
    int radius;
    /**
     * The two AdMob layouts are independent: setting one leaves the other at 0.
     */
    int admAppInstallLayout;
    int admContentLayout;
    int unifiedLayout;
    int fanLayout;
    int appnextLayout;
    int inmobiLayout;
    int mopubLayout;
    /**
     * A second MoPub layout kept beside mopubLayout; neither setter touches the other.
     */
    int mopubSecondaryLayout;
    int startappLayout;

    /**
     * Setters return the base type, so in a chain started on a subclass, the subclass's own
     * methods are reachable only before the first setter call or after a cast.
     */
    public AdDisplayConfig setBackground(int background) {
        this.background = background;
        return this;
    }

    public AdDisplayConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public AdDisplayConfig setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public AdDisplayConfig setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public AdDisplayConfig setAdmAppInstallLayout(int layout) {
        this.admAppInstallLayout = layout;
        return this;
    }

    public AdDisplayConfig setAdmContentLayout(int layout) {
        this.admContentLayout = layout;
        return this;
    }

    public AdDisplayConfig setUnifiedLayout(int layout) {
        this.unifiedLayout = layout;
        return this;
    }

    public AdDisplayConfig setFanLayout(int layout) {
        this.fanLayout = layout;
        return this;
    }

    public AdDisplayConfig setAppnextLayout(int layout) {
        this.appnextLayout = layout;
        return this;
    }

    public AdDisplayConfig setInmobiLayout(int layout) {
        this.inmobiLayout = layout;
        return this;
    }

    public AdDisplayConfig setMopubLayout(int layout) {
        this.mopubLayout = layout;
        return this;
    }

    public AdDisplayConfig setMopubSecondaryLayout(int layout) {
        this.mopubSecondaryLayout = layout;
        return this;
    }

    public AdDisplayConfig setStartappLayout(int layout) {
        this.startappLayout = layout;
        return this;
    }

    public int getBackground() {
        return background;
    }

    public int getHeight() {
        return height;
    }

    public int getMinHeight() {
        return minHeight;
    }
}
