/*
 * Draws a progress ring in the largest square that fits inside the padding, centred along the
 * longer axis. The full track oval is drawn first and the arc over it, so the arc covers the track
 * where they overlap. setProgress clamps the value and redraws; onDraw reads only the stored
 * progress and the current size.
 */
package com.evrania.com.salcon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a percentage: a grey track with a coloured arc from the top, clockwise.
 */
public class CircularProgressbar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp: 4 px at density 1, 12 px at density 3.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFE0E0E0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF29B6F6);
    }

    /** Sets the percentage shown, 0 to 100. */
    public void setProgress(int progress) {
        // Clamped, so -5 shows as an empty ring and 150 as a full ring.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke, because a stroke is centred on the oval's edge and
        // would otherwise spill outside the square.
        float half = trackPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Too small to hold the stroke, so nothing is drawn.
        if (size <= 2 * half) {
            return;
        }
        // Centres the square in the padded area: a 200x100 content area gives size 100 and a left
        // offset of 50.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, trackPaint);
        if (progress > 0) {
            // -90 degrees is 12 o'clock; 25 percent sweeps 90 degrees clockwise, to 3 o'clock.
            canvas.drawArc(oval, -90, 360f * progress / 100f, false, progressPaint);
        }
    }
}
