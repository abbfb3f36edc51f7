package com.android.libary.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row of the audio list that shows the playback progress as a band behind its children.
 */
public class SoundItemLayout extends FrameLayout {
  private final Paint paint = new Paint();
  private int position;
  private int duration;

  public SoundItemLayout(Context context) {
    this(context, null);
  }

  public SoundItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }

  /**
   * Fills position/duration of the width with the color; (0, 0, 0) clears it.
   */
  public void setProgress(int position, int duration, int color) {
    this.position = position;
    this.duration = duration;
    paint.setColor(color);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (duration > 0 && position > 0) {
      canvas.drawRect(0, 0, getWidth() * Math.min(1f, position / (float) duration), getHeight(),
          paint);
    }
  }
}
