package com.fenrivex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.destiny.mp3cutter.nearme.gamecenter.R;

/**
 * Draws translucent overlays outside the window [startPercent, endPercent] and a 2-pixel play line
 * at playPercent. Touches are reported to the listener as percentages of the view width.
 */
public class WindowedSeekBar extends ImageView {

  public String tag = this.getClass().getSimpleName();

  public int padding = 10;


  /**
   * Members
   */
  public int thumbTop; // the thumbs will be drawn midway through the view

  public Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.leftithumb);

  public int dragState;

  public Paint paint = new Paint();

  public double startPercent = 0;

  public double endPercent = 100;

  public double playPercent;

  public double windowLeft;

  public double windowRight;


  /**
   * State
   */
  public boolean disabled;

  public double touchOffset;


  public OnSeekListener listener;


  public WindowedSeekBar (Context context) {
    super(context);
  }

  public WindowedSeekBar (Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WindowedSeekBar (Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Updates the percents within the window based on windowLeft and windowRight. It's important to
   * call this function every time the values of windowLeft or windowRight are changed, since
   * onDraw fetches the percents, and not the values themselves.
   */
  public final void updatePercents () {
    // Percentages of the view width. For example, width 400 with windowLeft 100 gives 25.0. A zero
    // width gives infinity or NaN.
    startPercent = 100.0 * windowLeft / getWidth();
    endPercent = 100.0 * windowRight / getWidth();
  }


  public void drawTiles (Canvas c, Bitmap tile, int d, double maxWidth) {
    for (int i = d; i < maxWidth; i++) {
      c.drawBitmap(tile, i, getHeight() / 2 - tile.getHeight() / 2, paint);
    }
  }


  /**
   * Resets the windowed seekbar.
   */
  public final void reset () {
    // Restores the full-width window, so the pixel and percent fields agree again.
    thumbTop = getHeight() / 2 - thumb.getHeight() / 2;
    invalidate();

    windowLeft = 0;
    windowRight = getWidth();

    startPercent = 0;
    endPercent = 100;
  }


  /**
   * Sets the start and end window of the seekbar
   *
   * @param start start percent
   * @param end end percent
   */
  public void setWindow (double start, double end) {
    // Percent to pixels. For example, width 400 with start 25 gives windowLeft 100.
    windowLeft = getWidth() * start / 100.0;
    windowRight = getWidth() * end / 100.0;

    startPercent = start;
    endPercent = end;

    invalidate();
  }


  @Override
  public void onDraw (Canvas canvas) {

    log("View Height2 =" + this.getHeight() + "\t\t Thumb Height :" + thumb.getHeight()
            + "\t\t" + thumbTop);
    super.onDraw(canvas);

    // fill the background with transparency
    paint.setColor(Color.TRANSPARENT);
    // The integer halves cancel to top 0. The bottom is the full height, so an odd height such as 7
    // is covered to its last row.
    canvas.drawRect(0, getHeight() / 2 - getHeight() / 2, getWidth(), getHeight(), paint);

    // draw the left transparent overlay
    paint.setColor(0xCCFFFFFF);
    canvas.drawRect(0, getHeight() / 2 - getHeight() / 2, (float) (startPercent * getWidth() / 100.0),
            getHeight(),
            paint);

    // draw the right transparent overlay
    canvas.drawRect((float) (endPercent * getWidth() / 100.0), getHeight() / 2 - getHeight() / 2,
            getWidth(), getHeight(),
            paint);

    // draw the line to indicate where the player is in the song
    paint.setColor(Color.WHITE);

    // For example, playPercent 50 on a 400-pixel view puts the line at x = 200.
    int seekLinePlace =
            (int) (playPercent * 0.01f * getWidth());
    canvas.drawRect(seekLinePlace, getHeight() / 2 - getHeight() / 2, seekLinePlace + 2,
            getHeight(), paint);

  }

  @Override
  public void onMeasure (int w, int h) {
    super.onMeasure(w, h);
    // Only the first measure, before the view has a height, resets; later passes keep setWindow.
    if (getHeight() == 0) reset();
  }


  @Override
  public boolean onTouchEvent (MotionEvent event) {
    // do nothing if receiving touch input while drawing
    if (disabled == true) return false;

    float touchPercent = 0;
    // this should be in the referential of the view. It is clamped to the view, so a touch past an
    // edge reports 0 or 100.
    float x = Math.max(0, Math.min(event.getX(), getWidth()));
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchPercent = x * 100 / getWidth();
        setPlayPercent(touchPercent);
        if (listener != null) {
          listener.onSeek(touchPercent);
        }
        break;

      case MotionEvent.ACTION_MOVE:
        if (listener != null) {
          listener.onSeek(x * 100 / getWidth());
        }
        setPlayPercent(x * 100 / getWidth());
        break;

      case MotionEvent.ACTION_UP:

        // onSeekEnd fires only while dragState is 0, and dragState is reset afterwards.
        if (listener != null && dragState == 0) {
          listener.onSeekEnd(x * 100 / getWidth());
        }

        dragState = 0;
        break;
    }
    invalidate();
    return true;
  }


  public void setPlayPercent (double playPercent) {
    this.playPercent = playPercent;

    invalidate();
  }

  public void setSeekBarChangeListener (OnSeekListener li) {
    this.listener = li;
  }


  public interface OnSeekListener {

    public void onSeek(float seek);

    public void onSeekStart(float seek);

    public void onSeekEnd(float seek);

    public void onWindowChanged(double startPercent, double endPercent, double left, double right,
            int leftPixel, int rightPixel);
  }

  public final void log (String string) {
  }
}
