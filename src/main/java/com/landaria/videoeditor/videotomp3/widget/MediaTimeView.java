/*
 * Shows a duration as formatted text and lets a held touch change it. A press within handleWidth
 * of the left edge steps the value down and one near the right edge steps it up, 100 ms per step,
 * through stepRunnable reposting itself on a Handler with a shrinking delay. Each step clamps to
 * the min and max, updates the text and notifies the listener, and lifting or cancelling the touch
 * stops the repeats. onSizeChanged builds the idle, rewind and forward backgrounds that onTouch
 * swaps in.
 */
package com.landaria.videoeditor.videotomp3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.landaria.videoeditor.videotomp3.R;

import unnamed.DimenUtils;
import unnamed.TimeFormatter;

/**
 * A simple view that shows a video's time and allows changing it.
 */
public class MediaTimeView extends AppCompatTextView implements View.OnTouchListener {
    /**
     * Minimum amount of delay (in milliseconds) between each
     * runnable posted to the handler.
     *
     * As {@link #repeatDelayMs} decreases with every repeat, this will
     * eventually be reached.
     *
     */
    private final long minRepeatDelayMs = 5;
    /**
     * Initial delay (in milliseconds) between each runnable posted
     * to the handler. The delay decreases with every repeat,
     * until it reaches {@link #minRepeatDelayMs}.
     *
     */
    private final long initialRepeatDelayMs = 100;

    private int startColor;
    private int endColor;
    private long minDurationMs = 0;
    private long maxDurationMs = Integer.MAX_VALUE;
    private int handleWidth;
    private long repeatDelayMs = initialRepeatDelayMs;
    private GradientDrawable forwardDrawable;
    private GradientDrawable rewindDrawable;
    private GradientDrawable idleDrawable;
    private long durationMs = 0;
    private boolean rewinding;
    private Handler handler = new Handler();
    private Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            boolean changed = false;

            if (rewinding) {
                durationMs -= 100;
                // Passing a bound clamps the value and leaves changed false, so the text and
                // listener get one last update and the repeating stops. Landing exactly on the
                // bound still counts as a change, so one more step runs and then clamps.
                if (durationMs < minDurationMs) {
                    durationMs = minDurationMs;
                } else {
                    changed = true;
                }
            } else {
                durationMs += 100;
                if (durationMs > maxDurationMs) {
                    durationMs = maxDurationMs;
                } else {
                    changed = true;
                }
            }
            setText(TimeFormatter.formatDurationMillis(durationMs));
            if (listener != null) {
                listener.onTimeChanged(MediaTimeView.this, durationMs);
            }
            if (changed) {
                // After the first step, which runs at once, the delays go 98, 96, … 6, 4 ms, then
                // stay at 5 ms.
                if (repeatDelayMs <= minRepeatDelayMs) {
                    repeatDelayMs = minRepeatDelayMs;
                } else {
                    repeatDelayMs -= 2;
                }
                handler.postDelayed(this, repeatDelayMs);
            }
        }
    };
    public MediaTimeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styles = null;
        try {
            styles = context.obtainStyledAttributes(attrs, R.styleable.MediaTimeView);
            // The literal colors apply when the layout does not set these attributes.
            startColor = styles.getColor(0, 0x30FF0000);
            endColor = styles.getColor(1, 0xFFFF0000);
        } finally {
            if (styles != null) {
                try {
                    styles.recycle();
                } catch (Throwable ignored) {

                }
            }
        }
        // Provisional value; onSizeChanged replaces it with 80% of the shorter side, for example
        // 40 px on a 300 × 50 view.
        handleWidth = DimenUtils.dpToPx(context, 20);
        setText(TimeFormatter.formatDurationMillis(durationMs));
        setOnTouchListener(this);
    }

    public MediaTimeView(final Context context) {
        this(context, null);
    }

    public MediaTimeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handleWidth = (int) (Math.min(w, h) * 0.8f);
        idleDrawable = new GradientDrawable();
        idleDrawable.setColor(endColor);
        // The handle width doubles as the corner radius of all three backgrounds.
        idleDrawable.setCornerRadius(handleWidth);
        setBackgroundDrawable(idleDrawable);
        rewindDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{endColor, startColor});
        rewindDrawable.setCornerRadius(handleWidth);
        forwardDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{endColor, startColor});
        forwardDrawable.setCornerRadius(handleWidth);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events with more than one pointer are ignored but still consumed by the return below.
        if (event.getPointerCount() == 1) {
            int x = (int) event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The left zone is tested first, so where the two zones overlap on a narrow
                    // view a press rewinds. With width 300 and handleWidth 40, x ≤ 40 rewinds, x ≥
                    // 260 forwards, and a press in between does nothing.
                    rewinding = x <= handleWidth;
                    boolean forwarding = x >= getMeasuredWidth() - handleWidth;
                    if (rewinding || forwarding) {
                        setBackgroundDrawable(rewinding ? rewindDrawable : forwardDrawable);
                        handler.postDelayed(stepRunnable, 0);
                        // Stops a scrolling parent from taking over the gesture while a handle is
                        // held.
                        disallowParentIntercept();
                    }
                } break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL: {
                    setBackgroundDrawable(idleDrawable);
                    // Resetting the delay makes the next hold start slow again.
                    repeatDelayMs = initialRepeatDelayMs;
                    handler.removeCallbacks(stepRunnable);
                } break;
            }
        }
        // Claiming ACTION_DOWN makes the view receive the up and cancel events that stop the
        // repeats.
        return true;
    }

    /**
     * The value is neither clamped to the min and max nor reported to the listener.
     */
    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        setText(TimeFormatter.formatDurationMillis(this.durationMs));
    }

    public long getDurationMs() {
        return this.durationMs;
    }

    public void setMinDurationMs(long minDurationMs) {
        this.minDurationMs = minDurationMs;
    }

    public void setMaxDurationMs(long maxDurationMs) {
        // Zero or negative values are ignored and the previous limit is kept, Integer.MAX_VALUE by
        // default.
        if (maxDurationMs > 0L) {
            this.maxDurationMs = maxDurationMs;
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(MediaTimeView view, long durationMs);
    }
    private OnTimeChangedListener listener;

    public void setOnVideoTimeChanged(OnTimeChangedListener listener) {
        this.listener = listener;
    }
}
