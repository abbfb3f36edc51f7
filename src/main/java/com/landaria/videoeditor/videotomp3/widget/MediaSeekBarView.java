/*
 * Abstract base for seek bars over a millisecond timeline. It declares the ms-based setters and
 * getters and a listener interface for drag events. Its config, pixel-position, paint, colour and
 * drag-state fields are package-private, so AudioSeekBarView in the same package reads and writes
 * them directly. In AudioSeekBarView the listener hears onDragStarted on touch down,
 * onPositionDragging on each move, and onRangeChanged on release.
 */
package com.landaria.videoeditor.videotomp3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public abstract class MediaSeekBarView extends View {

    public MediaSeekBarView(final Context context) {
        this(context, null);
    }

    public MediaSeekBarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaSeekBarView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaSeekBarView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // ==== GENERAL CONFIG ====
    float startThumbMinX, endThumbMaxX;
    /**
     * The times are in milliseconds. totalDurationMs is the divisor of every ms-to-pixel
     * conversion in AudioSeekBarView.
     */
    long minDurationMs;
    long totalDurationMs;
    long durationStartMs;
    long durationEndMs;
    long positionMs;

    // ==== Icons, Paint và Bitmap canvas ====
    Bitmap startThumbBitmap, endThumbBitmap, markerBitmap;
    Paint trackPaint;
    Paint highlightPaint;
    Paint textPaint;

    // ==== Chiều rộng, chiều cao (dimension), vị trí các điểm trên Bar ====
    float thumbWidth, thumbHeight;
    float strokeWidth;
    /**
     * trackWidth is the pixel length that represents totalDurationMs.
     */
    float trackWidth;
    float touchDownX;
    float trackStartOffset, trackEndOffset;
    /**
     * These are the inner clamp bounds that keep the two thumbs minDurationMs apart.
     */
    float startThumbMaxX, endThumbMinX;
    /**
     * These positions stay null until AudioSeekBarView's onSizeChanged creates them.
     */
    PointF startThumbPos, endThumbPos, positionPos;
    PointF labelSize;

    // ==== Màu ====
    int progressColor, thumbColor, highlightColor;

    // ==== Trạng thái tương tác (kéo...) ====
    boolean draggingStart, draggingEnd, draggingPosition;

    // ==== Event Listener ====
    DurationControllerListener durationListener;

    /**
     * Only one listener is held, and a new one replaces the old. AudioSeekBarView checks for null
     * before each call.
     */
    public void setOnDurationListener(DurationControllerListener durationListener) {
        this.durationListener = durationListener;
    }

    public abstract void setTotalDurationMs(long totalDurationMs);

    // API thao tác thời gian
    public abstract void setPositionMs(long positionMs);

    public abstract void setTimeMs(long startMs, long endMs);
    public abstract void setDurationStartMs(long startMs);

    public abstract void setDurationEndMs(long endMs);
    public abstract long getDurationStartMs();

    public abstract long getDurationEndMs();

    public abstract long getTotalDurationMs();

    public abstract void setMinDurationMs(long minDurationMs);

    public abstract long getMinDurationMs();

    public interface DurationControllerListener {
        // Gọi khi thả tay, kèm khoảng đã chọn và vị trí hiện tại
        void onRangeChanged(long startMs, long endMs, long positionMs, int dragging);

        /**
         * In AudioSeekBarView, dragging is 1 for the start thumb, 2 for the position line and 3
         * for the end thumb.
         */
        void onPositionDragging(MediaSeekBarView view, long positionMs, int dragging);

        void onDragStarted(MediaSeekBarView view, long positionMs, int dragging);
    }
}
