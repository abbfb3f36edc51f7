package unnamed;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Binds ad and promo data to views; a view missing from the layout is skipped.
 */
public class ViewBinder {

    public static void bindText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void bindRating(RatingBar view, float rating) {
        if (view != null) {
            view.setRating(rating);
        }
    }

    /**
     * Gives a native ad's media view the slot height of the display config.
     */
    public static void bindMedia(AdDisplayConfig config, View mediaView) {
        if (mediaView != null && config != null && config.getHeight() > 0) {
            mediaView.setMinimumHeight(config.getHeight());
        }
    }

    /**
     * Applies the display config to a native ad's views: the ad's background and minimum height.
     * The other views are passed for layouts that style them; none is styled here.
     */
    public static void bindViews(AdDisplayConfig config, View adView, View icon, View title, View sponsored,
                                 View media, View body, View rating, View social, View callToAction) {
        if (adView == null || config == null) return;
        if (config.getBackground() != 0) adView.setBackgroundResource(config.getBackground());
        if (config.getMinHeight() > 0) adView.setMinimumHeight(config.getMinHeight());
    }
}
