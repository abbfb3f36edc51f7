// Stand-in for AppNext's com.appnext.nativeads.MediaView (inflatable): a plain box labelled "Ad".
package com.appnext.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows only this fixed text, never the ad's image or video that AppNext's MediaView plays.
 */
public class MediaView extends TextView {
    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }
}
