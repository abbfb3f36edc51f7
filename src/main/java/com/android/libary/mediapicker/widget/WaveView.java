package com.android.libary.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small bars that move while the row's audio plays.
 */
public class WaveView extends View {
  private static final int BARS = 4;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean playing;
  private int frame;

  public WaveView(Context context) {
    this(context, null);
  }

  public WaveView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(0xffff5252);
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float barWidth = getWidth() / (BARS * 2f - 1);
    for (int i = 0; i < BARS; i++) {
      // While playing, each bar takes a height from the frame; when stopped all are low.
      float level = playing ? 0.2f + 0.8f * (((frame + i * 3) % 7) / 6f) : 0.2f;
      float left = i * barWidth * 2;
      canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
    }
    if (playing) {
      frame++;
      postInvalidateDelayed(120);
    }
  }
}
