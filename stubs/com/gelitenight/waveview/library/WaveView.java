/*
 * Stand-in for WaveView, which no registry serves: a view that draws two waves of the given
 * colours in a square or a circle, with an optional border.
 */
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    public int borderWidth;
    public int borderColor;
    public int behindWaveColor = 0x28FFFFFF;
    public int frontWaveColor = 0x3CFFFFFF;
    public ShapeType shapeType = ShapeType.CIRCLE;
    /** Horizontal shift of the waves, 0 to 1 of the view's width. */
    public float waveShiftRatio;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorder(int width, int color) {
        borderWidth = width;
        borderColor = color;
        invalidate();
    }

    public void setShapeType(ShapeType type) {
        shapeType = type;
        invalidate();
    }

    public void setWaveColor(int behindColor, int frontColor) {
        behindWaveColor = behindColor;
        frontWaveColor = frontColor;
        invalidate();
    }

    public void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    /**
     * This stub always draws both waves and has no setShowWave. The library's WaveView draws its
     * waves only after setShowWave(true).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        Path shape = new Path();
        if (shapeType == ShapeType.CIRCLE) {
            shape.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            shape.addRect(0, 0, w, h, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(shape);
        drawWave(canvas, w, h, behindWaveColor, waveShiftRatio + 0.25f);
        drawWave(canvas, w, h, frontWaveColor, waveShiftRatio);
        canvas.restore();
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawPath(shape, paint);
        }
    }

    private void drawWave(Canvas canvas, int w, int h, int color, float shift) {
        Path wave = new Path();
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x++) {
            wave.lineTo(x, h / 2f + h / 10f * (float) Math.sin(2 * Math.PI * (x / (float) w + shift)));
        }
        wave.lineTo(w, h);
        wave.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(wave, paint);
    }
}
