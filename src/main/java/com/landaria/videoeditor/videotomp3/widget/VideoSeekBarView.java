/*
 * Draws and drives a range selector over a media timeline: two thumbs bound a selected span, and a
 * line with a time label and marker shows a playback position, all mapped between milliseconds and
 * pixels. onSizeChanged lays out the thumb and position points and their drag limits, the setters
 * map milliseconds to x positions (posting the work until the view is laid out), and drawContent
 * paints from those points. onTouchEvent picks a handle on touch-down, moves and clamps it on each
 * move, and reports times to durationListener through onDragStarted, onPositionDragging and, on
 * release, onRangeChanged, with event code 1 for the start thumb, 2 for the position and 3 for the
 * end thumb. A time t maps to x = thumbWidth + t / totalDurationMs * trackWidth, which is where
 * the start thumb's right edge, the position line and the end thumb's left edge sit. The three
 * handle bitmaps are recycled on detach and built again on attach.
 */
package com.landaria.videoeditor.videotomp3.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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

public class VideoSeekBarView extends MediaSeekBarView {

	public VideoSeekBarView(Context context) {
		this(context, null);
	}

	public VideoSeekBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public VideoSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFromAttributes(context, attrs);
	}

	public VideoSeekBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initFromAttributes(context, attrs);
	}

	// Icon ids from the attributes, kept to build the bitmaps again after a detach recycled them
	private int startThumbResId;
	private int endThumbResId;
	private int positionResId;

	/**
	 * Reads colors, icon ids and thumb size from the styled attributes, then sets the duration
	 * defaults, paints, label size and bitmaps; the bitmaps need thumbColor and the thumb size, so
	 * they are built last.
	 */
	private void initFromAttributes(Context context, AttributeSet attributeSet) {
		TypedArray a = null;

		try {

			// The numeric indices passed to the getters below are positions in the
			// R.styleable.MediaSeekBarView array, so they must follow its order.
			a = context.obtainStyledAttributes(attributeSet, R.styleable.MediaSeekBarView);
			progressColor = a.getColor(7, 0x90000000);
			highlightColor = a.getColor(6, Color.RED);
			thumbColor = a.getColor(8, Color.RED);

			startThumbResId = a.getResourceId(4, 0);
			endThumbResId = a.getResourceId(1, 0);
			positionResId = a.getResourceId(3, 0);

			// The dp defaults are converted first so that the attribute lookups fall back to them
			// when a dimension is not set.
			thumbWidth = (float) DimenUtils.dpToPx(context, 22.0F);
			thumbHeight = (float) DimenUtils.dpToPx(context, 56.0F);
			thumbWidth = a.getDimension(5, thumbWidth);
			thumbHeight = a.getDimension(2, thumbHeight);
			boolean hasLimitOffset = a.getBoolean(0, false);
			// When set, the shaded regions in drawContent are inset by one thumb width at both
			// view edges.
			if (hasLimitOffset) {
				trackStartOffset = thumbWidth;
				trackEndOffset = thumbWidth;
			}
		} finally {
			if (a != null) {
				try {
					a.recycle();
				} catch (Throwable ignore) {
				}
			}
		}

		// A full 0 to 10000 ms range is selected until setTotalDurationMs or setTimeMs replaces
		// it.
		minDurationMs = 1000;

		durationStartMs = 0;
		totalDurationMs = 10000;
		durationEndMs = totalDurationMs;

		strokeWidth = DimenUtils.dpToPx(context, 2.0F);

		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setDither(true);
		trackPaint.setStyle(Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);

		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setColor(highlightColor);
		highlightPaint.setAlpha(96);

		float margin = DimenUtils.dpToPx(context, 2.0F);
		Rect bounds = new Rect();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(DimenUtils.spToPx(context, 12.0F));
		// The sample text sets the label box to the width of a minutes:seconds.tenths string, and
		// the 2dp margin is added to its height; drawContent and the hit tests place content below
		// the thumbs using this box.
		textPaint.getTextBounds("99:99.9", 0, "99:99.9".length(), bounds);
		labelSize = new PointF(bounds.width(), bounds.height() + margin);
		// The first two arguments are pixel sizes, truncated from the float thumb dimensions.
		startThumbBitmap = createThumbBitmap(getContext(), (int) thumbWidth, (int) thumbHeight, startThumbResId);
		endThumbBitmap = createThumbBitmap(getContext(), (int) thumbWidth, (int) thumbHeight, endThumbResId);
		markerBitmap = createMarkerBitmap(getContext(), positionResId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int desiredWidth = getMeasuredWidth();
		// The wanted height stacks the thumbs, the label and the marker; a smaller positive height
		// from the parent is kept instead, so the marker can be clipped.
		int desiredHeight = Math.round(thumbHeight + labelSize.y + markerBitmap.getHeight());
		final int measuredHeight = getMeasuredHeight();
		setMeasuredDimension(desiredWidth, measuredHeight > 0 && measuredHeight < desiredHeight ?
				measuredHeight :
				desiredHeight);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view attached again after a detach builds the bitmaps that the detach recycled.
		if (markerBitmap == null) {
			// Only markerBitmap is checked: on the first attach it still holds the bitmap built in
			// initFromAttributes, so nothing is built twice.
			startThumbBitmap = createThumbBitmap(getContext(), (int) thumbWidth, (int) thumbHeight, startThumbResId);
			endThumbBitmap = createThumbBitmap(getContext(), (int) thumbWidth, (int) thumbHeight, endThumbResId);
			markerBitmap = createMarkerBitmap(getContext(), positionResId);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Bitmaps are recycled on detach and built again on the next attach. drawContent checks
		// for null and isRecycled before drawing them.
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

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The points are made here, so onDraw draws nothing before the first size change; the
		// start thumb begins at the left edge and the end thumb at the right edge.
		startThumbPos = new PointF(0, 0);
		endThumbPos = new PointF(w - thumbWidth, 0);
		positionPos = new PointF(startThumbPos.x + thumbWidth, 0);

		startThumbMinX = startThumbPos.x;
		endThumbMaxX = endThumbPos.x;

		// Example: w = 1000 and thumbWidth = 50 give trackWidth = 900; with minDurationMs 1000 of
		// 10000 the gap is 90 px, so startThumbMaxX = 950 - 50 - 90 = 810 and endThumbMinX = 0 +
		// 50 + 90 = 140.
		trackWidth = w - 2 * thumbWidth;
		float minOffset = (minDurationMs / (float) totalDurationMs) * (trackWidth);
		startThumbMaxX = endThumbPos.x - thumbWidth - minOffset;
		endThumbMinX = startThumbPos.x + thumbWidth + minOffset;
		// The stored selection and position are laid out again on the new width.
		updateTimeRange(durationStartMs, durationEndMs);
		updatePosition(positionMs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The points are null until onSizeChanged has run.
		if (startThumbPos != null && endThumbPos != null && positionPos != null) {
			drawContent(canvas, getWidth(), getHeight());
		}
	}

	/**
	 * Fills a thumb-sized bitmap with thumbColor and centers the drawable on it at its intrinsic
	 * size, with no scaling.
	 */
	private Bitmap createThumbBitmap(Context context, int widthResId, int heightResId, int drawableResId) {
		Bitmap resultBitmap = Bitmap.createBitmap(widthResId, heightResId, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(thumbColor);
		canvas.drawRect(0, 0, widthResId, heightResId, paint);

		final Drawable drawable = drawableResId != 0 ? ContextCompat.getDrawable(context, drawableResId) : null;
		if (drawable != null) {
			final float bitmapOffsetX = (widthResId / 2f - drawable.getIntrinsicWidth() / 2f);
			final float bitmapOffsetY = (heightResId / 2f - drawable.getIntrinsicHeight() / 2f);
			final int saveCount = canvas.save();
			canvas.translate(bitmapOffsetX, bitmapOffsetY);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			canvas.restoreToCount(saveCount);
		} else {

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);

			// Without an icon, a white dot is drawn whose radius is a quarter of the smaller side,
			// so its diameter is half of it.
			canvas.drawCircle(widthResId / 2f, heightResId / 2f, Math.min(widthResId, heightResId) / 4f, paint);
		}
		return resultBitmap;
	}

	/**
	 * With an icon, the bitmap is the icon's intrinsic size plus a 2dp band on top, and the icon
	 * is drawn shifted down into the rest.
	 */
	private Bitmap createMarkerBitmap(Context context, int drawableResId) {

		Drawable drawable = drawableResId != 0 ? ContextCompat.getDrawable(context, drawableResId) : null;
		if (drawable != null) {
			int pad = DimenUtils.dpToPx(context, 2.0F);
			Bitmap resultBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + pad, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);
			canvas.translate(0, pad);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return resultBitmap;

		} else {
			float radius = DimenUtils.dpToPx(context, 4.0F);
			int bitmapSize = DimenUtils.dpToPx(context, 24.0F);
			// The fallback is 24dp tall and 40% of that wide, with a rounded bar inset 4dp from
			// top and bottom.
			Bitmap resultBitmap = Bitmap.createBitmap((int) (bitmapSize * 0.4f), bitmapSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(thumbColor);
			canvas.drawRoundRect(new RectF(0, radius,
					resultBitmap.getWidth(),
					bitmapSize - radius),
					radius, radius,
					paint);
			return resultBitmap;
		}
	}

	private void drawContent(Canvas canvas, float w, float h) {
		// The outline runs from the center of one thumb to the center of the other, so the thumbs
		// drawn later cover its ends.
		float startXPos = startThumbPos.x + thumbWidth / 2f;
		float startYPos = strokeWidth / 2f;

		float endXPos = endThumbPos.x + thumbWidth / 2f;
		// The top and bottom edges are inset by half the stroke so that the whole stroke stays
		// within the thumb height.
		float endYPos = thumbHeight - strokeWidth / 2f;

		// draw track bar
		trackPaint.setStyle(Style.FILL);
		trackPaint.setColor(progressColor);

		// left part
		canvas.drawRect(trackStartOffset,
				0,
				startThumbPos.x,
				startThumbPos.y + thumbHeight,
				trackPaint);

		// right part
		canvas.drawRect(endThumbPos.x + thumbWidth, endThumbPos.y,
				w - trackEndOffset,
				endThumbPos.y + thumbHeight,
				trackPaint);

		// trackPaint is reconfigured before each shape, because every draw changes its color,
		// style and width.
		trackPaint.setColor(Color.WHITE);
		trackPaint.setStrokeWidth(strokeWidth);

		// draw position

		canvas.drawLine(positionPos.x,
				positionPos.y,
				positionPos.x,
				positionPos.y + thumbHeight,
				trackPaint);

		// draw rectangle
		trackPaint.setStyle(Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setColor(thumbColor);
		// The thumbs are drawn after the outline so that they sit above it.
		canvas.drawRect(startXPos, startYPos, endXPos, endYPos, trackPaint);

		if (startThumbBitmap != null && !startThumbBitmap.isRecycled()) {
			// draw start thumb
			canvas.drawBitmap(startThumbBitmap, startThumbPos.x, startThumbPos.y, null);
			if (draggingStart) {
				canvas.drawRect(startThumbPos.x, startThumbPos.y,
						startThumbPos.x + thumbWidth,
						startThumbPos.y + thumbHeight,
						highlightPaint);
			}
		}

		if (endThumbBitmap != null && !endThumbBitmap.isRecycled()) {
			// draw end thumb
			canvas.drawBitmap(endThumbBitmap, endThumbPos.x, endThumbPos.y, null);
			if (draggingEnd) {
				canvas.drawRect(endThumbPos.x, endThumbPos.y,
						endThumbPos.x + thumbWidth,
						endThumbPos.y + thumbHeight, highlightPaint);
			}
		}

		// The label shows positionMs, which dispatchListener sets to the dragged thumb's time
		// while a thumb moves, so it follows whichever handle is held.
		String startDurationStr = TimeFormatter.formatDurationMillis(positionMs);
		float textXPos = positionPos.x - labelSize.x / 2f;
		float textYPos = labelSize.y + this.thumbHeight;
		// Keeps the centered label inside the view: a negative left edge moves it to 2 px, and
		// overflow on the right aligns it to the right edge.
		if (textXPos < 0) {
			textXPos = 2F;
		} else if (positionPos.x + labelSize.x / 2f > w) {
			textXPos = w - labelSize.x;
		}

		canvas.drawText(startDurationStr, textXPos, textYPos, textPaint);

		// draw position marker
		if (markerBitmap != null) {
			float markerXPos = positionPos.x - markerBitmap.getWidth() / 2f;
			float markerYPos = textYPos;
			if (draggingPosition) {
				// textPaint's alpha fades the marker bitmap while the position is dragged; the
				// text was drawn above, before this change.
				textPaint.setAlpha(160);
			}
			canvas.drawBitmap(markerBitmap, markerXPos, markerYPos, textPaint);
			// Restored so the next frame draws the text fully opaque.
			textPaint.setAlpha(255);
		}
	}

	/**
	 * Used for both thumbs: the hit box is the thumb rectangle stretched down by the label height,
	 * and the strict comparisons leave the exact edges outside.
	 */
	private boolean hitStartThumb(final float xPos, final float yPos, PointF thumbPoint) {
		return xPos < thumbPoint.x + thumbWidth && xPos > thumbPoint.x && yPos < thumbPoint.y + thumbHeight + labelSize.y && yPos > thumbPoint.y;
	}

	/**
	 * The box is the marker width centered on the line and spans one marker height above and below
	 * the label baseline, where the marker's top is drawn.
	 */
	private boolean hitMarker(float xPos, float yPos, PointF positionThumbPoint) {
		float textYPos = labelSize.y + thumbHeight;
		float padding = markerBitmap.getWidth() / 2f;
		return xPos < positionThumbPoint.x + padding && xPos > positionThumbPoint.x - padding &&
				yPos < positionThumbPoint.y + textYPos + markerBitmap.getHeight() &&
				yPos > positionThumbPoint.y + textYPos - markerBitmap.getHeight();
	}

	/**
	 * The thin position line gets a touch band of two stroke widths on each side, over the thumb
	 * height.
	 */
	private boolean hitPositionHandle(float xPos, float yPos, PointF positionThumbPoint) {
		return xPos < positionThumbPoint.x + strokeWidth * 2 && xPos > positionThumbPoint.x - strokeWidth * 2 &&
				yPos < positionThumbPoint.y + thumbHeight &&
				yPos > positionThumbPoint.y;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Multi-touch and disabled states are ignored, but the event is still consumed by the
		// return at the end.
		if (ev.getPointerCount() == 1 && isEnabled()) {
			// Recomputed per event so that changes to minDurationMs or totalDurationMs count from
			// the next gesture.
			final float minOffset = (minDurationMs / (float) totalDurationMs) * (trackWidth);
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = ev.getX();
					float touchY = ev.getY();
					// The hit tests run in order, so where boxes overlap the start thumb wins over
					// the end thumb, and both win over the position handle.
					if (hitStartThumb(touchDownX, touchY, startThumbPos)) {
						draggingStart = true;
						// refresh the drag limit from the current end thumb position
						startThumbMaxX = endThumbPos.x - thumbWidth - minOffset;
						float startPercent = (startThumbPos.x / trackWidth) * 100;
						// The start thumb's left edge over trackWidth gives its time; for example,
						// x = 450 on a 900 px track gives 50%, so 5000 ms of 10000.
						dispatchListener(true, (int) startThumbPos.x, percentToMs(startPercent, 0, totalDurationMs), 1);
					} else if (hitStartThumb(touchDownX, touchY, endThumbPos)) {
						draggingEnd = true;
						// refresh the drag limit from the current start thumb position
						endThumbMinX = startThumbPos.x + thumbWidth + minOffset;
						// The end thumb's time is measured from its left edge less one thumb
						// width, matching how updateEnd places it.
						float endPercent = (endThumbPos.x - thumbWidth) / trackWidth * 100;
						dispatchListener(true, (int) endThumbPos.x, percentToMs(endPercent, 0, totalDurationMs), 3);
					} else if (hitMarker(touchDownX, touchY, positionPos) || hitPositionHandle(touchDownX, touchY, positionPos)) {
						draggingPosition = true;
						// refresh both drag limits from the current thumb positions
						startThumbMaxX = endThumbPos.x - thumbWidth - minOffset;
						endThumbMinX = startThumbPos.x + thumbWidth + minOffset;
						float percent = ((positionPos.x - thumbWidth) / trackWidth) * 100;
						dispatchListener(true, (int) positionPos.x, percentToMs(percent, 0, totalDurationMs), 2);
					}
					invalidate();
					// A touch-down that hits no handle returns false, so the view receives no
					// further events of that gesture; that is why invalidate runs before this
					// return.
					return requestParentDisallowIntercept();
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					{
						// On release, all three times are read back from the pixel positions, so
						// any rounding from float positions shows up here.
						long start = percentToMs((startThumbPos.x / trackWidth) * 100, 0, totalDurationMs);
						long end = percentToMs(((endThumbPos.x - thumbWidth) / trackWidth) * 100, 0, totalDurationMs);
						long position = percentToMs(((positionPos.x - thumbWidth) / trackWidth) * 100, 0, totalDurationMs);
						// Only one flag can be set, since touch-down sets at most one; 0 means no
						// handle was held and nothing is reported.
						int event = draggingStart ?
								1 :
								draggingEnd ?
										3 :
										draggingPosition ?
												2 : 0;
						if (event > 0) {
							durationStartMs = start;
							durationEndMs = end;
							if (durationListener != null) durationListener.onRangeChanged(start, end, position, event);
						}
					}
					draggingStart = false;
					draggingEnd = false;
					draggingPosition = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// Movement is measured from the previous event, not from the touch-down,
					// because touchDownX is updated after each step.
					final float movement = ev.getX() - touchDownX;
					if (draggingStart) {
						startThumbPos.x += movement;
						positionPos.x = startThumbPos.x + thumbWidth;

						if (startThumbPos.x <= startThumbMinX) {
							startThumbPos.x = startThumbMinX;
							positionPos.x = startThumbMinX + thumbWidth;
						} else if (startThumbPos.x >= startThumbMaxX) {
							startThumbPos.x = startThumbMaxX;
							positionPos.x = startThumbMaxX + thumbWidth;
						}

						// touchDownX takes the finger's x even when the thumb was clamped, so
						// moving back from past a limit moves the thumb at once.
						touchDownX = ev.getX();
						float startPercent = (startThumbPos.x / trackWidth) * 100;
						notifyProgress((int) startThumbPos.x, percentToMs(startPercent, 0, totalDurationMs), 1);
					} else if (draggingEnd) {
						endThumbPos.x += movement;
						// While the end thumb moves, the position line sits on its left edge, just
						// as it sits on the start thumb's right edge in the branch above.
						positionPos.x = endThumbPos.x;
						if (endThumbPos.x <= endThumbMinX) {
							endThumbPos.x = endThumbMinX;
							positionPos.x = endThumbMinX;
						} else if (endThumbPos.x >= endThumbMaxX) {
							endThumbPos.x = endThumbMaxX;
							positionPos.x = endThumbMaxX;
						}
						touchDownX = ev.getX();
						float endPercent = ((endThumbPos.x - thumbWidth) / trackWidth) * 100;
						notifyProgress((int) endThumbPos.x, percentToMs(endPercent, 0, totalDurationMs), 3);
					} else if (draggingPosition) {
						positionPos.x += movement;
						// endThumbMinX - minOffset equals the start thumb's right edge, and
						// startThumbMaxX + thumbWidth + minOffset equals the end thumb's left
						// edge, as set at touch-down, so the line stays inside the selection.
						if (positionPos.x <= endThumbMinX - minOffset) {
							positionPos.x = endThumbMinX - minOffset;
						} else if (positionPos.x >= startThumbMaxX + thumbWidth + minOffset) {
							positionPos.x = startThumbMaxX + thumbWidth + minOffset;
						}
						touchDownX = ev.getX();
						float percent = ((positionPos.x - thumbWidth) / trackWidth) * 100;
						notifyProgress((int) positionPos.x, percentToMs(percent, 0, totalDurationMs), 2);
					}
					break;
			}
			invalidate();
		}
		// Returning true here keeps the rest of the gesture coming after a touch-down on a handle.
		return true;
	}

	// keeps the parent from stealing the gesture while a handle is dragged
	private boolean requestParentDisallowIntercept() {
		// Returns false when no handle is being dragged or the view has no parent, and ACTION_DOWN
		// passes that result back to the framework.
		if (!draggingStart && !draggingEnd && !draggingPosition || getParent() == null) {
			return false;
		}
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	@Override
	public void setMinDurationMs(long minDurationMs) {
		// non-positive values are ignored
		if (minDurationMs > 0) {
			// The drag limits are not recomputed here; the new value takes effect at the next
			// touch-down, range update or size change.
			this.minDurationMs = minDurationMs;
		}
	}

	@Override
	public long getMinDurationMs() {
		return minDurationMs;
	}

	@Override
	public void setTotalDurationMs(long durationMs) {
		if (durationMs > 0) {
			// Before layout trackWidth and the points are not set, so the update is posted to run
			// after the view has been laid out.
			if (ViewCompat.isLaidOut(this)) {
				updateTotalDuration(durationMs);
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						updateTotalDuration(durationMs);
					}
				});
			}
		}
	}

	private void updateTotalDuration(long durationMs) {
		// Setting the same total again does nothing, so the current selection is kept; a new total
		// resets the selection to the full range and puts the thumbs at both ends.
		if (durationMs != totalDurationMs) {
			totalDurationMs = durationMs;
			durationStartMs = 0L;
			durationEndMs = durationMs;
			// The minimum gap in pixels is recomputed for the new total and used for both drag
			// limits.
			final float offset = (minDurationMs / (float) this.totalDurationMs) * (trackWidth);
			if (this.startThumbPos != null) {
				this.startThumbPos.x = 0;
				this.startThumbPos.y = 0;
				this.endThumbMinX = startThumbPos.x + thumbWidth + offset;
			}

			if (this.endThumbPos != null) {
				this.endThumbPos.x = getWidth() - thumbWidth;
				this.endThumbPos.y = 0;
				this.startThumbMaxX = endThumbPos.x - thumbWidth - offset;
			}
			if (startThumbPos != null || endThumbPos != null) {
				invalidate();
			}
		}
	}

	@Override
	public void setPositionMs(long positionMs) {
		// Like the other setters, this waits for layout by posting, because the mapping needs
		// trackWidth.
		if (ViewCompat.isLaidOut(this)) {
			updatePosition(positionMs);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					updatePosition(positionMs);
				}
			});
		}
	}

	private void updatePosition(long positionMs) {
		this.positionMs = positionMs;
		if (positionPos != null) {
			// Example: 5000 of 10000 ms with thumbWidth 50 and trackWidth 900 puts the line at 50
			// + 0.5 * 900 = 500.
			float progress = positionMs / (float) totalDurationMs;
			positionPos.x = thumbWidth + progress * trackWidth;
			invalidate();
		}
	}

	@Override
	public void setTimeMs(long start, long end) {
		// Calls where end is not greater than start are dropped; other bounds are not checked.
		if (end > start) {
			if (ViewCompat.isLaidOut(this)) {
				updateTimeRange(start, end);
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						updateTimeRange(start, end);
					}
				});
			}
		}
	}

	private void updateTimeRange(long start, long end) {
		// Example: with a 900 px track, a 10000 ms total and a 90 px gap, start 2000 and end 8000
		// put the start thumb at 180 and the end thumb at 770, so endThumbMinX = 320 and
		// startThumbMaxX = 630.
		float minOffset = (minDurationMs / (float) totalDurationMs) * (trackWidth);
		if (startThumbPos != null) {
			durationStartMs = start;
			startThumbPos.x = (start / (float) totalDurationMs) * trackWidth;
			endThumbMinX = startThumbPos.x + thumbWidth + minOffset;
		}

		if (endThumbPos != null) {
			durationEndMs = end;
			endThumbPos.x = thumbWidth + (end / (float) totalDurationMs) * trackWidth;
			startThumbMaxX = endThumbPos.x - thumbWidth - minOffset;

		}
		if (startThumbPos != null || endThumbPos != null) {
			invalidate();
		}

	}

	@Override
	public void setDurationStartMs(long start) {
		if (ViewCompat.isLaidOut(this)) {
			updateStart(start);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					updateStart(start);
				}
			});
		}
	}

	private void updateStart(long start) {
		if (startThumbPos != null) {
			durationStartMs = start;
			// Only the start thumb and the end thumb's lower limit are updated; the end thumb
			// itself is not moved.
			startThumbPos.x = (start / (float) totalDurationMs) * (trackWidth);
			float minOffset = (minDurationMs / (float) totalDurationMs) * (trackWidth);
			endThumbMinX = startThumbPos.x + thumbWidth + minOffset;
			invalidate();
		}
	}

	@Override
	public void setDurationEndMs(long end) {
		if (ViewCompat.isLaidOut(this)) {
			updateEnd(end);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					updateEnd(end);
				}
			});
		}
	}

	private void updateEnd(long end) {
		if (endThumbPos != null) {
			durationEndMs = end;
			// Places the end thumb's left edge at the end time's x and updates only the start
			// thumb's upper limit.
			endThumbPos.x = thumbWidth + (end / (float) totalDurationMs) * (trackWidth);
			float minOffset = (minDurationMs / (float) totalDurationMs) * (trackWidth);
			startThumbMaxX = endThumbPos.x - thumbWidth - minOffset;
			invalidate();
		}
	}

	@Override
	public long getDurationStartMs() {
		return durationStartMs;
	}

	@Override
	public long getDurationEndMs() {
		return durationEndMs;
	}

	@Override
	public long getTotalDurationMs() {
		return totalDurationMs;
	}

	protected float getThumbWidth() {
		return thumbWidth;
	}

	protected float getThumbHeight() {
		return thumbHeight;
	}

	private void notifyProgress(int xPos, long param, int event) {
		dispatchListener(false, xPos, param, event);
	}

	/**
	 * Every drag report also sets positionMs, which the label in drawContent displays.
	 */
	private void dispatchListener(boolean isPressingDown, int xPos, long param, int event) {
		positionMs = param;
		if (durationListener != null) {
			if (isPressingDown) {
				durationListener.onDragStarted(this, param, event);
			} else {
				durationListener.onPositionDragging(this, param, event);
			}

		}
	}

	private long percentToMs(float value, long min, long max) {
		// Negative percents become 0; for example, 50 with min 0 and max 10000 gives 5000, and the
		// float result is truncated to a long.
		float percent = value < 0 ? 0 : value;
		return (long) ((max - min) * percent / 100f) + min;
	}
}
