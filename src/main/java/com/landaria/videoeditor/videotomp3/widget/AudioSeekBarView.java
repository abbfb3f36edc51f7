/*
 * Draws and drives a two-thumb range selector over a media timeline, with a third draggable line
 * for the current position and a time label with a marker below it. Times are stored in
 * milliseconds and mapped to pixels through trackWidth, which is the view width minus one thumb
 * width. The pixel positions are created in onSizeChanged, so setters called before layout post
 * themselves to run later, and apply steps that find the positions null skip the pixel work.
 * Touches move a thumb or the line by per-event deltas, clamped so the thumbs stay at least
 * minDurationMs apart, and report to the listener on down, move and release. Thumb and marker
 * bitmaps are built from styled attributes, recycled on detach and rebuilt on attach.
 */
package com.landaria.videoeditor.videotomp3.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.landaria.videoeditor.videotomp3.R;

import unnamed.DimenUtils;
import unnamed.TimeFormatter;

/**
 * AudioSeekBarView - Thanh SeekBar 2 đầu để chọn khoảng thời gian, kèm vạch vị trí hiện tại.
 * Kiểu kéo: 1 = thumb bắt đầu, 2 = vị trí hiện tại, 3 = thumb kết thúc.
 */
public class AudioSeekBarView extends MediaSeekBarView {

    // ==== ======================================================================
    // CONSTRUCTOR ==================================================
    // ==== =======================================================================
    public AudioSeekBarView(final Context context) {
        this(context, null);
    }

    public AudioSeekBarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both this constructor and the four-argument one call readAttributes, so paints, defaults and
     * bitmaps exist before the first measure. The one- and two-argument constructors chain into
     * this one.
     */
    public AudioSeekBarView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public AudioSeekBarView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    // Icon ids from the attributes, kept to build the bitmaps again after a detach recycled them
    private int startResId, endResId, markerResId;

    /**
     * Đọc style từ attrs.xml, khởi tạo các thành phần, xử lý Duration ban đầu
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // t starts as null so the finally block can tell whether obtainStyledAttributes returned
        // an array to recycle.
        TypedArray t = null;
        try {
            t = context.obtainStyledAttributes(attrs, R.styleable.MediaSeekBarView);

            // Đọc màu và ảnh
            progressColor  = t.getColor(7, 0x90000000);
            // The integers are indices into R.styleable.MediaSeekBarView, and each second argument
            // is the value used when that attribute is absent.
            highlightColor = t.getColor(6, Color.RED);
            thumbColor     = t.getColor(8, Color.RED);
            // A resource id of 0 means no icon. createThumbBitmap then draws a plain circle, and
            // createMarkerBitmap draws its default rounded bar.
            startResId     = t.getResourceId(4, 0);
            endResId       = t.getResourceId(1, 0);
            markerResId    = t.getResourceId(3, 0);

            // Kích thước thumb
            thumbWidth  = DimenUtils.dpToPx(context, 22);
            thumbHeight = DimenUtils.dpToPx(context, 56);
            // The dp sizes computed just above are passed as fallbacks, so they survive only when
            // the layout sets no dimension.
            thumbWidth  = t.getDimension(5, thumbWidth);
            thumbHeight = t.getDimension(2, thumbHeight);
            // Padding cho các thumb để lệch vào trong
            if (t.getBoolean(0, false)) {
                // When the boolean attribute is set, the dimmed areas are inset by half a thumb on
                // each side. For example, a 66 px thumb gives 33 px offsets, used as the left edge
                // and the right margin in drawSeekBar.
                trackStartOffset = thumbWidth / 2;
                trackEndOffset   = thumbWidth / 2;
            }
        } finally {
            if (t != null) {
                try {
                    // Any Throwable from recycle is swallowed, so the finally block never replaces
                    // an exception from the try block.
                    t.recycle();
                } catch (Throwable t1) {
                    // ignore
                }
            }
        }

        // Giá trị mặc định thời gian
        this.minDurationMs = 1000;
        // These defaults give a 10000 ms timeline, fully selected, with a minimum selection of one
        // tenth of it, until setTotalDurationMs changes them.
        this.durationStartMs = 0;
        this.totalDurationMs = 10000;
        this.durationEndMs    = 10000;
        this.strokeWidth   = DimenUtils.dpToPx(context, 2);

        // Paint cho track
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // drawSeekBar sets the style again for each element it draws, so this starting style is
        // not relied on.
        trackPaint.setDither(true);
       trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        // Paint highlight
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(highlightColor);
        // setAlpha comes after setColor because setColor also replaces the alpha with the colour's
        // own.
        highlightPaint.setAlpha(96);

        // Paint vẽ text nhãn vị trí
        float borderPx = DimenUtils.dpToPx(context, 2);
        Rect textBounds = new Rect();
        textPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DimenUtils.spToPx(context, 12));
        // The label box is sized once from a wide sample string, so its width does not change as
        // the shown time changes. Its height gets a 2dp border added, and it is used both as the
        // text baseline offset and in onMeasure.
        textPaint.getTextBounds("99:99.9", 0, "99:99.9".length(), textBounds);
        labelSize = new PointF(textBounds.width(), textBounds.height() + borderPx);

        // Tạo các bitmap cho thumb
        startThumbBitmap = createThumbBitmap(
                getContext(),
                (int) (thumbWidth),
                (int) (thumbWidth),
                startResId
        );

        // Both thumb bitmaps are square, with thumbWidth on each side, because thumbWidth is
        // passed as the height too. thumbHeight therefore sizes only the track area.
        endThumbBitmap = createThumbBitmap(
                getContext(),
                (int) (thumbWidth),
                (int) (thumbWidth),
                endResId
        );

        markerBitmap = createMarkerBitmap(getContext(), markerResId);
    }

    /* ================================== VIEW LIFECYCLE ======================================================== */

    /**
     * Xác định kích thước đo cho view
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's spec, and the height is the track plus label plus
        // marker. onMeasure relies on markerBitmap being set, which readAttributes and
        // onAttachedToWindow provide.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = Math.round(thumbHeight + labelSize.y + markerBitmap.getHeight());
        // A smaller positive height already measured wins. For example, with 168 + 40 + 78 = 286
        // needed and 200 measured, 200 is kept. With 0 measured, 286 is used.
        h = getMeasuredHeight() > 0 && getMeasuredHeight() < h ? getMeasuredHeight() : h;
        setMeasuredDimension(w, h);
    }

    /**
     * Builds the thumb and marker bitmaps again when a detached view is attached once more
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // markerBitmap alone is the test because detach nulls all three bitmaps together. On the
        // first attach it is already set by readAttributes, so nothing is rebuilt.
        if (markerBitmap == null) {
            startThumbBitmap = createThumbBitmap(getContext(), (int) thumbWidth, (int) thumbWidth, startResId);
            endThumbBitmap = createThumbBitmap(getContext(), (int) thumbWidth, (int) thumbWidth, endResId);
            markerBitmap = createMarkerBitmap(getContext(), markerResId);
        }
    }

    /**
     * Hủy bitmap thumb/marker khi view detach
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bitmaps are recycled and nulled here, and onAttachedToWindow builds them again.
        if (startThumbBitmap != null && !startThumbBitmap.isRecycled()) {
            startThumbBitmap.recycle();
            startThumbBitmap = null;
        }
        if (endThumbBitmap != null && !endThumbBitmap.isRecycled()) {
            endThumbBitmap.recycle();
            endThumbBitmap = null;
        }
        if (markerBitmap != null && !markerBitmap.isRecycled()) {
            markerBitmap.recycle();
            markerBitmap = null;
        }
    }

    /**
     * Khởi tạo lại các biến tính toán khi kích thước view thay đổi
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Positions are created only here, so setters that find them null skip layout work before
        // the first size change. Coordinate model: startThumbPos.x is the start thumb's left edge,
        // endThumbPos.x is the end thumb's center, and ms = (x - thumbWidth/2) / trackWidth *
        // total for the end thumb and the position line. Each size change lays the stored
        // selection and position out again on the new width.
        this.startThumbPos = new PointF(0, 0);
        this.endThumbPos   = new PointF(w - thumbWidth / 2, 0);
        this.positionPos   = new PointF(this.startThumbPos.x + thumbWidth / 2,0);

        // Cập nhật giới hạn di chuyển thumb
        this.startThumbMinX = this.startThumbPos.x;
        // These two bounds are fixed edges. The inner bounds below depend on the opposite thumb
        // and are recomputed by applyDurationRange and on each touch down.
        this.endThumbMaxX   = this.endThumbPos.x;
        this.trackWidth = w - thumbWidth * 1;
        float pxDuration = (float) minDurationMs / totalDurationMs * trackWidth;
        // With w 1000, thumbWidth 60 and the default 1000 of 10000 ms, trackWidth is 940 and
        // pxDuration is 94. That gives startThumbMaxX = 970 - 30 - 94 = 846 and endThumbMinX = 0 +
        // 30 + 94 = 124.
        this.startThumbMaxX = endThumbPos.x - thumbWidth / 2 - pxDuration;
        this.endThumbMinX = startThumbPos.x + thumbWidth / 2 + pxDuration;
        // The stored ms values are laid out again on the new width. applyDurationRange also
        // recomputes both inner bounds.
        applyDurationRange(this.durationStartMs, this.durationEndMs);
        applyPosition(this.positionMs);
    }

    /**
     * Vẽ SeekBar, thumb, marker, label
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startThumbPos == null || endThumbPos == null || positionPos == null) {
            return; // Tránh crash khi chưa đo xong kích thước
        }
        drawSeekBar(canvas, getWidth(), getHeight());
    }

    /* =============================================== HELPER BITMAPS ==================================================== */

    private Bitmap createThumbBitmap(Context context, int w, int h, int resId) {
        // The bitmap starts transparent. Only a thumbColor circle of radius min(w, h)/2 and the
        // centred icon are drawn on it.
        Bitmap thumbBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbBitmap);

        // Nền tròn
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(thumbColor);

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(thumbColor);

        float radius = Math.min(w, h) / 2f;
        float cx = w / 2f;
        float cy = h / 2f;

        canvas.drawCircle(cx, cy, radius, borderPaint);

        // Vẽ icon vào giữa
        Drawable iconDrawable = resId != 0 ? ContextCompat.getDrawable(context, resId) : null;
        if (iconDrawable != null) {
            // The icon is drawn at its intrinsic size and is not scaled, so an icon larger than
            // the thumb is cut off at the bitmap's edges.
            float left = cx - iconDrawable.getIntrinsicWidth() / 2f;
            float top  = cy - iconDrawable.getIntrinsicHeight() / 2f;
            // save and restoreToCount undo the translate once the icon is drawn.
            int sc = canvas.save();
            canvas.translate(left, top);
            iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
            iconDrawable.draw(canvas);
            canvas.restoreToCount(sc);
        }
        return thumbBitmap;
    }

    private Bitmap createMarkerBitmap(Context context, int iconId) {
        Drawable markerDrawable = iconId != 0 ? ContextCompat.getDrawable(context, iconId) : null;
        Bitmap markerBitmap;
        if (markerDrawable != null) {
            // With an icon, the bitmap is 2dp taller than the icon, and the icon is drawn shifted
            // down by that gap.
            int defaultOffsetPx = DimenUtils.dpToPx(context, 2);
            markerBitmap = Bitmap.createBitmap(
                markerDrawable.getIntrinsicWidth(),
                markerDrawable.getIntrinsicHeight() + defaultOffsetPx,
                Bitmap.Config.ARGB_8888);
            Canvas markerCanvas = new Canvas(markerBitmap);
            markerCanvas.translate(0, defaultOffsetPx);
            markerDrawable.setBounds(0, 0,
                markerDrawable.getIntrinsicWidth(),
                markerDrawable.getIntrinsicHeight());
            markerDrawable.draw(markerCanvas);
        }
        else {
            float bottomOffset = DimenUtils.dpToPx(context, 4);
            float textHeight = DimenUtils.dpToPx(context, 24);
            // Without an icon, a bar 0.4 as wide as it is tall is drawn. For example, a 72 px
            // height gives a width of (int) 28.8 = 28, and with 4dp as 12 px the rounded rect
            // spans y 12 to 60.
            int rectWidth = (int) (textHeight * 0.4f);
            markerBitmap = Bitmap.createBitmap(rectWidth, (int) textHeight, Bitmap.Config.ARGB_8888);
            Canvas markerCanvas = new Canvas(markerBitmap);
            Paint defaultMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            defaultMarkerPaint.setColor(thumbColor);
            markerCanvas.drawRoundRect(
                new RectF(
                    0,
                    bottomOffset,
                    rectWidth,
                    textHeight - bottomOffset),
                bottomOffset, bottomOffset, defaultMarkerPaint);
        }
        return markerBitmap;
    }

    /* ================================================ CUSTOM DRAWING ==================================================== */

    private void drawSeekBar(Canvas canvas, float w, float h) {
        // startX is the start thumb's centre and startRX is the end thumb's centre, because
        // endThumbPos.x already marks a centre. The selected frame spans these two.
        float startX  = startThumbPos.x + thumbWidth / 2;
        // startY and startRY are half a stroke width, used as offsets for the frame's top and
        // bottom lines.
        float startY  = strokeWidth / 2;
        float startRX = endThumbPos.x;
        float startRY = strokeWidth / 2;

        // Track trước vị trí bắt đầu
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(progressColor);
        // The unselected parts before the start centre and after the end centre are filled with
        // progressColor over the full track height, and the selection between them is left clear.
        canvas.drawRect(trackStartOffset, 0, startX, startThumbPos.y + thumbHeight, trackPaint);

        // Track sau vị trí kết thúc
        canvas.drawRect(
            endThumbPos.x,
            endThumbPos.y,
            w - trackEndOffset,
            endThumbPos.y + thumbHeight, trackPaint);

        // Vẽ vị trí hiện tại
        trackPaint.setColor(Color.BLACK);
        // drawLine strokes with this width whatever the paint style, so the black position line
        // keeps the stroke width while the style is still FILL.
        trackPaint.setStrokeWidth(this.strokeWidth);
        canvas.drawLine(
            positionPos.x,
            positionPos.y,
            positionPos.x,
            positionPos.y + thumbHeight, trackPaint);

        // Viền khung vùng đã chọn
        trackPaint.setStyle(Paint.Style.STROKE);

        trackPaint.setStrokeWidth(this.strokeWidth);

        trackPaint.setColor(thumbColor);
        // The top and bottom edges of the frame are drawn faint at alpha 32, after setColor has
        // reset the alpha.
        trackPaint.setAlpha(32);

        canvas.drawLine(startX,startY,startRX,0,trackPaint);
        canvas.drawLine(startX, thumbHeight - startY, startRX, thumbHeight - startRY, trackPaint);
        // Full alpha is restored for the two vertical edges at the thumb centres.
        trackPaint.setAlpha(255);
        canvas.drawLine(startX, 0, startX, thumbHeight, trackPaint);
        canvas.drawLine(startRX, 0, startRX, thumbHeight, trackPaint);

        // Vẽ các thumbBitmap
        if (startThumbBitmap != null && !startThumbBitmap.isRecycled()) {
            // The start thumb hangs near the top, spanning y from thumbWidth/2 to 1.5 thumbWidth,
            // and its highlight circle is centred at y = thumbWidth. isOnStartThumb tests the same
            // box.
            canvas.drawBitmap(startThumbBitmap, startThumbPos.x, thumbWidth / 2, null);
            if (this.draggingStart) {
                float circleRadius = Math.min(thumbWidth, thumbHeight) / 2;
                canvas.drawCircle(
                    startThumbPos.x + thumbWidth / 2,
                    thumbWidth,
                    circleRadius,
                    highlightPaint);
            }
        }
        if (this.endThumbBitmap != null && !this.endThumbBitmap.isRecycled()) {
            // The end thumb sits near the bottom, with its top at thumbHeight - 1.5 thumbWidth.
            // For example, thumbWidth 66 and thumbHeight 168 place it at y 69 to 135, and the
            // highlight is centred at 102.
            canvas.drawBitmap(this.endThumbBitmap, endThumbPos.x - thumbWidth / 2, thumbHeight - thumbWidth * 1.5f, null);
            if (this.draggingEnd) {
                float r = Math.min(thumbWidth, thumbHeight) / 2;
                canvas.drawCircle(endThumbPos.x, thumbHeight - thumbWidth, r, highlightPaint);
            }
        }

        // Vẽ label thời gian
        String positionText = TimeFormatter.formatDurationMillis(positionMs);
        // timeY is the text baseline just below the track. It also serves as the top of the marker
        // bitmap.
        float timeY = labelSize.y + thumbHeight;
        // The label is centred on the position line but kept inside the view. With a 120 px label,
        // x 40 gives -20, which becomes 2. With w 1000 and x 980, 1040 exceeds 1000, so the label
        // is placed at 880.
        float timeX = this.positionPos.x - labelSize.x / 2;
       if (timeX < 0) {
            timeX = 2;
        } else if (this.positionPos.x + labelSize.x / 2 > w) {
            timeX = w - labelSize.x;
        }

        canvas.drawText(
            positionText,
            timeX,
            timeY,
            textPaint);

        if (this.markerBitmap != null) {
            // The marker is centred on the position line and hangs below the label's baseline.
            float markerX = this.positionPos.x - this.markerBitmap.getWidth() / 2f;

            // textPaint is reused as the bitmap paint, so alpha 160 dims only the marker while the
            // line is dragged. The text has already been drawn at full alpha.
            if (this.draggingPosition) {
                textPaint.setAlpha(160);
            }
            canvas.drawBitmap(
                this.markerBitmap,
                markerX,
                timeY,
                textPaint);
            // The alpha is reset so the next frame's label is drawn opaque.
            textPaint.setAlpha(255);
        }
    }

    /* ================================================= EVENT HANDLING ================================================= */
    private boolean isOnStartThumb(float x, float y, PointF p) {
        // The hit box matches the start thumb bitmap: x from its left edge over one thumb width,
        // and y from 0.5 to 1.5 thumb widths. The inequalities are strict, so edge pixels miss.
        return x < p.x + thumbWidth && x > p.x &&
            y < p.y + thumbWidth * 1.5f &&
            y > p.y + thumbWidth * 0.5f;
    }
    private boolean isOnEndThumb(float x, float y, PointF p) {
        // The end thumb's box is centred on endThumbPos.x and follows the bitmap placement used in
        // drawSeekBar.
        float thumbY = thumbHeight - thumbWidth * 1.5f;
        return x < p.x + thumbWidth * 0.5f && x > p.x-thumbWidth * 0.5f &&
            y < p.y + thumbY + thumbWidth &&
            y > p.y + thumbY;
    }
    private boolean isOnPositionLabel(float x, float y, PointF p) {
        // The zone reaches one marker height above and below the label baseline, covering both the
        // time text and the marker under it.
        float timerLabelY    = labelSize.y + thumbHeight;
        float markerHalfW    = markerBitmap.getWidth() / 2f;
        float markerH        = markerBitmap.getHeight();

        return x < p.x + markerHalfW &&
            x > p.x - markerHalfW &&
            y < p.y + timerLabelY + markerH &&
            y > p.y + timerLabelY - markerH;
    }
    private boolean isOnPositionLine(float x, float y, PointF p) {
        // The line's hit band reaches two stroke widths on each side. For example, a 6 px stroke
        // gives 12 px each way over the track height.
        return x < p.x + strokeWidth * 2 &&
            x > p.x - strokeWidth * 2 &&
            y < p.y + thumbHeight &&
            y > p.y;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch and disabled states are consumed with no action and no redraw.
        if (event.getPointerCount() != 1 || !isEnabled()) {
            return true;
        }

        // minPixels is the pixel length of minDurationMs on the current track, the same formula as
        // pxDuration elsewhere.
        float minPixels = (float)this.minDurationMs / this.totalDurationMs * this.trackWidth;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // touchDownX holds the last seen x. ACTION_MOVE turns it into per-event deltas.
                touchDownX = event.getX();
                float touchDownY = event.getY();

                // Start thumb
                if (isOnStartThumb(touchDownX, touchDownY, startThumbPos)) {
                    // The tests run in order start thumb, end thumb, then position, so where hit
                    // areas overlap, the earlier one takes the touch.
                    this.draggingStart = true;
                    // The bound is recomputed from the end thumb's current place so the start
                    // thumb stays minPixels short of it.
                    this.startThumbMaxX = endThumbPos.x - thumbWidth / 2 - minPixels;

                    // startThumbPos.x is the left edge, which equals the centre minus half a
                    // thumb, so it maps to ms directly. For example, x 470 on a 940 px track is
                    // 50%, or 5000 of 10000 ms.
                    float progress = this.startThumbPos.x / this.trackWidth * 100F;
                    dispatchDragEvent(true, (int) this.startThumbPos.x, percentToMs(progress,0, this.totalDurationMs),  1);
                }
                else if (isOnEndThumb(touchDownX, touchDownY, endThumbPos)) {
                    this.draggingEnd = true;
                    this.endThumbMinX = startThumbPos.x + thumbWidth / 2 + minPixels;

                    float progress = (endThumbPos.x - thumbWidth / 2) / this.trackWidth * 100F;
                    dispatchDragEvent(true, (int) this.endThumbPos.x, percentToMs(progress,0, this.totalDurationMs), 3);
                }
                else if (isOnPositionLabel(touchDownX, touchDownY, positionPos) || isOnPositionLine(touchDownX, touchDownY, positionPos)) {
                    this.draggingPosition = true;
                    this.startThumbMaxX = endThumbPos.x - thumbWidth / 2 - minPixels;
                    this.endThumbMinX = startThumbPos.x + thumbWidth / 2 + minPixels;

                    // Both inner bounds are set here because the position clamp in ACTION_MOVE
                    // derives its limits from them.
                    float progress = (positionPos.x - thumbWidth / 2) / this.trackWidth * 100F;
                    dispatchDragEvent(true, (int) this.positionPos.x, percentToMs(progress,0, this.totalDurationMs), 2);
                }

                invalidate();
                // The method returns true only when a drag began and a parent exists. Otherwise it
                // returns false, and under Android's touch rules this view then gets no further
                // events of that gesture.
                return updateParentIntercept();
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stored range is updated when a drag was active, and onRangeChanged is sent
                // then if a listener is set. Codes are 1 start, 3 end and 2 position.
                {
                    // All three times are read back from pixels, whichever part was dragged.
                    float progressStart = startThumbPos.x / trackWidth * 100F;
                    long startMs = percentToMs(progressStart,0, this.totalDurationMs);
                    float progressEnd = (endThumbPos.x - thumbWidth / 2) / this.trackWidth * 100F;
                    long endMs = percentToMs(progressEnd,0, this.totalDurationMs);
                    float progressPos = (positionPos.x - thumbWidth / 2) / trackWidth * 100F;
                    long positionMs = percentToMs(progressPos,0, totalDurationMs);
                    int dragging = 0;

                    if(this.draggingStart){
                        dragging = 1;
                    }
                    else if(this.draggingEnd){
                        dragging = 3;
                    }
                    else if(this.draggingPosition){
                        dragging = 2;
                    }

                    // With no active drag, nothing is stored or reported. The local positionMs
                    // shadows the field, which dispatchDragEvent has already set.
                    if(dragging > 0){
                        this.durationStartMs = startMs;
                        this.durationEndMs = endMs;
                        if (durationListener != null) durationListener.onRangeChanged(
                                startMs,
                                endMs,
                                positionMs, dragging);
                    }

                }

                // Kết thúc trạng thái kéo
                this.draggingStart = false;
                // The flags are cleared on ACTION_CANCEL as well, so no drag state survives an
                // aborted gesture.
                this.draggingEnd = false;
                this.draggingPosition = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // dx is measured from the previous event, not from the first touch.
                float dx = event.getX() - touchDownX;
                if (this.draggingStart) {
                    startThumbPos.x += dx;
                    // Dragging the start thumb carries the position line to the start thumb's
                    // centre.
                    positionPos.x = startThumbPos.x + thumbWidth / 2;

                    // Start thumb
                    if (startThumbPos.x <= this.startThumbMinX) {
                        // With the bounds from the example in onSizeChanged, a drag to x 900 stops
                        // at 846, and the line lands at 876.
                        startThumbPos.x = this.startThumbMinX;
                        positionPos.x = this.startThumbMinX + thumbWidth / 2;
                    } else if (startThumbPos.x >= this.startThumbMaxX) {
                        startThumbPos.x = this.startThumbMaxX;
                        positionPos.x = this.startThumbMaxX + thumbWidth / 2;
                    }
                    // touchDownX takes the raw finger x even after a clamp, so moving back moves
                    // the thumb at once.
                    touchDownX = event.getX();

                    float progress = this.startThumbPos.x / trackWidth * 100F;
                    dispatchDrag((int) this.startThumbPos.x, percentToMs(progress,0, totalDurationMs), 1);
                }
                else if (this.draggingEnd) {
                    endThumbPos.x += dx;
                    // Dragging the end thumb carries the position line to the end thumb's centre,
                    // which is endThumbPos.x.
                    positionPos.x = endThumbPos.x;

                    if (endThumbPos.x <= this.endThumbMinX) {
                        endThumbPos.x = this.endThumbMinX;
                        positionPos.x = this.endThumbMinX;
                    } else if (endThumbPos.x >= this.endThumbMaxX) {
                        endThumbPos.x = this.endThumbMaxX;
                        positionPos.x = this.endThumbMaxX;

                    }
                    touchDownX = event.getX();

                    float progress = (endThumbPos.x - thumbWidth / 2) / this.trackWidth * 100F;
                    dispatchDrag((int) this.endThumbPos.x, percentToMs(progress,0, this.totalDurationMs), 3);
                }
                else if (draggingPosition) {
                    positionPos.x += dx;
                    // The lower limit endThumbMinX - minPixels works out to the start thumb's
                    // centre. The upper limit startThumbMaxX + thumbWidth/2 + minPixels works out
                    // to endThumbPos.x. So the line is held between the two thumb centres, for
                    // example 30 to 970 in the onSizeChanged example.
                    if (positionPos.x <= this.endThumbMinX - minPixels) {
                        positionPos.x = this.endThumbMinX - minPixels;
                    } else if (positionPos.x >= this.startThumbMaxX + thumbWidth / 2 + minPixels) {
                        positionPos.x = this.startThumbMaxX + thumbWidth / 2 + minPixels;
                    }
                    touchDownX = event.getX();

                    float progress = (positionPos.x - thumbWidth / 2) / this.trackWidth * 100F;
                    dispatchDrag((int) this.positionPos.x, percentToMs(progress,0, this.totalDurationMs), 2);
                }
                break;
        }
        // Every handled event redraws and is consumed.
        invalidate();
        return true;
    }

    private boolean updateParentIntercept() {
        // While any drag is active, the parent is told not to intercept, so a scrolling container
        // cannot steal the gesture.
        if (this.draggingStart || this.draggingEnd || this.draggingPosition) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    /* ======================================= PUBLIC API ======================================== */

    /**
     * Thiết lập duration nhỏ nhất (ms) khi chọn range
     */
    @Override
    public void setMinDurationMs(long minDurationMs) {
        // Zero and negative values are ignored. The new minimum affects the clamp bounds only when
        // they are next recomputed, on a touch down, a size change or an apply call.
        if (minDurationMs > 0) {
            this.minDurationMs = minDurationMs;
        }
    }

    @Override public long getMinDurationMs() {
        return this.minDurationMs;
    }

    /**
    * Đặt tổng thời gian. Sẽ update lại vị trí các thumb
    */
    @Override
    public void setTotalDurationMs(long totalDurationMs) {
        // A value of zero or below is ignored, since it is a divisor in every ms-to-pixel
        // conversion. When ViewCompat.isLaidOut(this) is false, the update is posted to run later on the UI thread.
        if (totalDurationMs > 0) {
            if (ViewCompat.isLaidOut(this)) {
                applyTotalDuration(totalDurationMs);
            }
            else {
                post(new Runnable() {
                    @Override public void run() {
                        applyTotalDuration(totalDurationMs);
                    }
                });
            }
        }
    }

    private void applyTotalDuration(long nextDuration) {
        // Setting the same total again returns early, so the current selection is kept. Any other
        // value resets the selection to the whole timeline.
        if (nextDuration == this.totalDurationMs) {
            return;
        }
        this.totalDurationMs = nextDuration;
        this.durationStartMs   = 0;
        this.durationEndMs     = nextDuration;
        // The trackWidth set by the last size change is reused here.
        float pxDuration = (float)this.minDurationMs / this.totalDurationMs * this.trackWidth;
        if (this.startThumbPos != null) {
            this.startThumbPos.x = 0;
            this.startThumbPos.y = 0;
            this.endThumbMinX = this.startThumbPos.x + thumbWidth / 2 + pxDuration;
        }

        if (this.endThumbPos != null) {
            this.endThumbPos.x = getWidth() - thumbWidth / 2;
            this.endThumbPos.y = 0;
            this.startThumbMaxX   = this.endThumbPos.x - thumbWidth / 2 - pxDuration;
        }
        // The position line and positionMs are not moved here. A redraw happens only once thumb
        // positions exist.
        boolean posThumb = this.startThumbPos != null || this.endThumbPos != null;
        if (posThumb) {
            invalidate();
        }
    }

    /**
     * Thiết lập vị trí hiện tại (ms)
     */
    @Override
    public void setPositionMs(long positionMs) {
        if (ViewCompat.isLaidOut(this)) {
            applyPosition(positionMs);
        }
        else {
            post(new Runnable() {
                @Override
                public void run() {
                    applyPosition(positionMs);
                }
            });
        }
    }

    private void applyPosition(long nextPosition) {
        // positionMs is stored even before layout, so onSizeChanged can place the line later.
        this.positionMs = nextPosition;
        if (positionPos != null) {
            // For example, 2500 of 10000 ms on a 940 px track with a 60 px thumb gives 235 + 30 =
            // 265. No clamp is applied.
            positionPos.x = (float)this.positionMs / this.totalDurationMs * trackWidth + thumbWidth / 2;
            invalidate();
        }
    }

    @Override
    public void setTimeMs(long startMs, long endMs) {
        // Only endMs > startMs is checked. The values are not checked against the total or the
        // minimum span.
        if (endMs > startMs) {
            if (ViewCompat.isLaidOut(this)) {
                applyDurationRange(startMs, endMs);
            }
            else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        applyDurationRange(startMs, endMs);
                    }
                });
            }
        }
    }

    private void applyDurationRange(long startMs, long endMs) {
        // For example, 2000 to 8000 of 10000 with trackWidth 940, thumbWidth 60 and 94 px minimum
        // gives start x 188, endThumbMinX 312, end x 782 and startThumbMaxX 658.
        float pxDuration = (float)this.minDurationMs / totalDurationMs * trackWidth;
        if (startThumbPos != null) {
            // The ms values are stored only once positions exist, so a run before onSizeChanged
            // leaves the stored range unchanged.
            this.durationStartMs = startMs;
            this.startThumbPos.x = (float) this.durationStartMs / totalDurationMs * trackWidth;
            this.endThumbMinX   = this.startThumbPos.x + thumbWidth / 2 + pxDuration;
        }

        if (endThumbPos != null) {
            this.durationEndMs     = endMs;
            this.endThumbPos.x  = (float) this.durationEndMs / totalDurationMs * trackWidth + thumbWidth / 2;
            this.startThumbMaxX   = this.endThumbPos.x - thumbWidth / 2 - pxDuration;
        }

        boolean posThumb = this.startThumbPos != null || this.endThumbPos != null;
        if (posThumb) {
            invalidate();
        }
    }

    /**
     * Đặt thời điểm bắt đầu
     */
    @Override
    public void setDurationStartMs(long start) {
        if (ViewCompat.isLaidOut(this)) {
            applyDurationStart(start);
        }
        else {
            post(new Runnable() {
                @Override
                public void run() {
                    applyDurationStart(start);
                }
            });
        }
    }

    private void applyDurationStart(long durationStart) {
        // Only the end thumb's lower bound is recomputed. The new start is not checked against the
        // end thumb.
        if (startThumbPos != null) {
            this.durationStartMs      = durationStart;
            startThumbPos.x    = (float) this.durationStartMs / totalDurationMs * trackWidth;
            float pxDuration = (float) this.minDurationMs / totalDurationMs * trackWidth;
            this.endThumbMinX     = this.startThumbPos.x + thumbWidth / 2 + pxDuration;
            invalidate();
        }
    }

    /**
     * Đặt thời điểm kết thúc
     */
    @Override
    public void setDurationEndMs(long end) {
        if (ViewCompat.isLaidOut(this)) {
            applyDurationEnd(end);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    applyDurationEnd(end);
                }
            });
        }
    }

    private void applyDurationEnd(long durationEnd) {
        // Only the start thumb's upper bound is recomputed. The new end is not checked against the
        // start thumb.
        if (endThumbPos != null) {
            this.durationEndMs      = durationEnd;
            endThumbPos.x    = ((float) this.durationEndMs / totalDurationMs * trackWidth) + thumbWidth / 2;
            float pxDuration = (float) this.minDurationMs / totalDurationMs * trackWidth;
            this.startThumbMaxX     = endThumbPos.x - thumbWidth / 2 - pxDuration;
            invalidate();
        }
    }

    /**
     * Đọc duration range hiện tại
     */
    @Override
    public long getDurationStartMs() {
        // The stored range changes on release and through the setters, not during ACTION_MOVE, so
        // mid-drag reads return the range from before the drag.
        return this.durationStartMs;
    }

    @Override
    public long getDurationEndMs() {
        return this.durationEndMs;
    }

    @Override
    public long getTotalDurationMs() {
        return this.totalDurationMs;
    }

    /**
     * These getters expose the measured thumb size to subclasses.
     */
    protected float getThumbWidth() {
        return thumbWidth;
    }
    protected float getThumbHeight() {
        return thumbHeight;
    }

    /* ================================================== HELPER FUNCTIONS ================================================== */

    private void dispatchDrag(int position, long positionMs, int dragging) {
        dispatchDragEvent(false, position, positionMs, dragging);
    }

    private void dispatchDragEvent(boolean dragStart,int position, long positionMs, int dragging){
        // The shown time follows whatever is being dragged, so during a thumb drag the label shows
        // that thumb's time.
        this.positionMs = positionMs;
        if (this.durationListener != null) {
            if(dragStart){
                this.durationListener.onDragStarted(this, positionMs, dragging);
            }
            else {
                this.durationListener.onPositionDragging(this, positionMs, dragging);
            }
        }
    }

    private long percentToMs(float progress, long min, long max) {
        long durationRange = max - min;
        // Negative progress becomes 0, and there is no upper clamp.
        if (progress < 0f) {
            progress = 0f;
        }
        // The cast truncates. For example, 37.5% of 0..10000 gives 3750.
        return (long) (durationRange * progress / 100F) + min;
    }
}
