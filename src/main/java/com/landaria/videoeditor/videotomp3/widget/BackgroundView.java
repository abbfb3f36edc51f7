/*
 * A LinearLayout whose constructors build an oval GradientDrawable running from Color.RED to a
 * second ARGB colour, kept in a private field. Its onDraw only calls the superclass.
 */
package com.landaria.videoeditor.videotomp3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BackgroundView extends LinearLayout {

    /**
     * The one- and two-argument constructors chain into the three-argument one, and both that one
     * and the four-argument constructor call initGradient.
     */
    public BackgroundView(final Context context) {
        this(context, null);
    }

    public BackgroundView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGradient(context, attrs);
    }

    public BackgroundView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initGradient(context, attrs);
    }

    private void initGradient(Context context, AttributeSet attr) {
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColors(new int[]{Color.RED, 0x90ff0000});
    }

    private GradientDrawable gradientDrawable;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
