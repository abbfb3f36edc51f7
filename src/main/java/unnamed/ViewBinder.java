package unnamed;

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
}
