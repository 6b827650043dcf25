/*
 * Draws a horizontal progress bar inside a TextView. When registered as a touch listener, it lets
 * the user drag to pick a value from 0 to the maximum. onDraw() computes the track inset and
 * width, then paints a grey track and a red filled part proportional to v_current / v_max.
 * onTouch() maps finger x back to a value using that same inset and width, so the view must have
 * been drawn before seeking works. setProgress() is ignored during a drag, and the seek listener
 * is told once, on release.
 */
package com.brinedor.photoplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ProgressView extends TextView implements View.OnTouchListener {
  int v_max = 100;
  int v_current = 0;

  int off;//内边距
  /**
   * Track width in pixels, recomputed on each draw and read by onTouch().
   */
  int w;
  int dot_wh = 0;
  int line_h = 20;

  Paint paint;

  float e_x, e_y;
  boolean e_move;
  boolean canseek = true;

  public interface SeekListener {
    public void onSeek(int seek);
  }

  SeekListener listener;

  public void setSeekListener(SeekListener li) {
    this.listener = li;
  }

  public ProgressView(Context context) {
    super(context);
  }

  public ProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);

    setClickable(false);
  }

  public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // With dot_wh 0 the inset is 20, so a 240 px wide view gets w = 200 and the track runs from x
    // 20 to 220.
    off = dot_wh / 2 + 20;
    int h = getHeight();
    w = getWidth() - off * 2;

    paint.setColor(0xff656469);
    {
      RectF rect = new RectF(off, (h - line_h) / 2.0f, off + w, (h - line_h) / 2.0f + line_h);
      canvas.drawRect(rect, paint);
      // Circles of radius line_h / 2, centred vertically on the track, round both ends; with
      // line_h 20 the radius is 10.
      canvas.drawCircle(off, line_h / 2 + rect.top, line_h / 2, paint);
      canvas.drawCircle(off + w, line_h / 2 + rect.top, line_h / 2, paint);
    }

    if (v_current > 0) {
      paint.setColor(0xffed0831);
      // For v_current 50 of v_max 100 the fill ends at 20 + 200 * 50 / 100 = 120. The 1.0f turns
      // the product into a float before dividing by v_max.
      RectF rect = new RectF(off, (h - line_h) / 2.0f, off + w * v_current * 1.0f / v_max, (h - line_h) / 2.0f + line_h);
      canvas.drawRect(rect, paint);
      canvas.drawCircle(off, line_h / 2 + rect.top, line_h / 2, paint);
      canvas.drawCircle(off + w * v_current * 1.0f / v_max, line_h / 2 + rect.top, line_h / 2, paint);
    }
    {
      float l = off + w * v_current * 1.0f / v_max - dot_wh / 2;
      float t = (h - dot_wh) / 2;
      float r = l + dot_wh;
      float b = t + dot_wh;
      Rect r2 = new Rect((int) l, (int) t, (int) r, (int) b);
    }
  }

  public void setProgress(int value) {
    // Ignored while the user is dragging, so incoming progress updates do not pull the bar away
    // from the finger.
    if (!e_move) {
      this.v_current = value;
      invalidate();
    }
  }

  public void setMax(int max) {
    // Zero becomes 1, so the divisions by v_max in drawing and seeking never divide by zero.
    v_max = 0 == max ? 1 : max;
  }

  public void setSeekable(boolean can) {
    canseek = can;
  }


    @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean bret = false;
    if (canseek) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        e_move = false;
        e_x = event.getX();
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        e_move = true;
        e_x = event.getX();

        float x = e_x - off;
        // Only positions strictly inside the track update the value. At x = 100 with w = 200 and
        // v_max 100 this yields 50.
        if (x > 0 && x < w) {
          v_current = (int) (x * v_max / w);
          invalidate();
        }
      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        e_move = false;

      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        e_x = event.getX();

        // The listener is told only on release, with the final value; moves only redraw. A
        // release past the right end gives the maximum.
        if (this.listener != null && 0 < v_max) {
          float x = e_x - off;
          // A release at or left of the track start leaves the value unchanged and does not call
          // the listener.
          if (x > 0) {
            v_current = (int) (Math.min(x, w) * v_max / w);
            invalidate();
            this.listener.onSeek(v_current);
          }
        }
        e_move = false;
      }
      // Every event is consumed while seeking is enabled; when it is disabled all events pass
      // through.
      bret = true;
    }
    return bret;
  }
}
