/*
 * Holds an ad request's settings by reference to the Builder that made it: every getter reads the
 * builder's current fields, so a builder changed after build() changes what its requests report.
 * Only the renderer and data source have setters here, so DEFAULT carries a no-op renderer and
 * leaves the rest at Java defaults, which makes it disabled with null ad lists. A mutable int
 * state goes along with the request, starting at 0.
 */
package unnamed;

import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdLoadCallback;
import com.android.appsupport.internal.ads.AdNetwork;

import java.util.List;

public class AdRequest {
    /**
     * Renderer whose onLoad does nothing, so DEFAULT hands callers a non-null renderer.
     */
    private static final AdLoadCallback noopRenderer = new AdLoadCallback() {
        @Override
        public void onLoad(ViewGroup container, String placement) {
        }
    };

    public static final AdRequest DEFAULT = new Builder()
            .setRenderer(noopRenderer)
            .build();

    private final Builder options;
    /**
     * Set and read by callers; this class only stores it.
     */
    private int state;

    AdRequest(Builder options) {
        this.options = options;
        state = 0;
    }

    public List<AdNetwork> getPrimaryAds() {
        return options != null ? options.getPrimaryAds() : null;
    }

    public boolean isEnabled() {
        return options != null && options.isEnabled();
    }

    public AdLoadCallback getRenderer() {
        return options != null ? options.getRenderer() : null;
    }

    public AdDisplayConfig getDataSource() {
        return options != null ? options.getDataSource() : null;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public Builder getBuilder() {
        return options;
    }

    /**
     * Yields false when there are no options or no primary list, and also when the lookup throws,
     * since every Throwable is caught; otherwise List.contains decides, so the match goes by the
     * AdNetwork's equals.
     */
    public boolean containsPrimaryAd(AdNetwork ad) {
        try {
            List<AdNetwork> primaryAds = options != null ? options.getPrimaryAds() : null;
            return primaryAds != null && primaryAds.contains(ad);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static class Builder {
        boolean enabled;
        List<AdNetwork> primaryAds;
        List<AdNetwork> secondaryAds;
        AdLoadCallback renderer;
        AdDisplayConfig dataSource;

        public Builder setRenderer(AdLoadCallback renderer) {
            this.renderer = renderer;
            return this;
        }

        public Builder setDataSource(AdDisplayConfig dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        private List<AdNetwork> getPrimaryAds() {
            return primaryAds;
        }

        private List<AdNetwork> getSecondaryAds() {
            return secondaryAds;
        }

        boolean isEnabled() {
            return enabled;
        }

        private AdLoadCallback getRenderer() {
            return renderer;
        }

        private AdDisplayConfig getDataSource() {
            return dataSource;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
