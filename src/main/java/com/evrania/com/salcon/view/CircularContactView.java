/*
 * Draws a circular avatar in one of three modes, set by whichever setter ran last. In photo mode
 * the bitmap is painted through a BitmapShader onto a circle and both child views are hidden.
 * Otherwise bitmap is null, and onDraw fills a circle with circlePaint's colour beneath the
 * ImageView or TextView that the setter made visible. The shader is built in onDraw and cleared
 * whenever the bitmap or the size changes, so its scale and offset always match the current bitmap
 * and view size.
 */
package com.evrania.com.salcon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A contact's avatar: a photo cropped to a circle, or a letter or an image on a coloured circle.
 */
public class CircularContactView extends FrameLayout {

    private final ImageView imageView;
    private final TextView textView;
    /**
     * Fill for the coloured circle; it starts transparent, so no circle shows until a colour
     * setter runs.
     */
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Non-null only in photo mode; onDraw uses it to choose between the photo circle and the
     * coloured circle.
     */
    private Bitmap bitmap;

    public CircularContactView(Context context) {
        this(context, null);
    }

    public CircularContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips its own onDraw by default; without this the circle would never be
        // painted.
        setWillNotDraw(false);
        circlePaint.setColor(Color.TRANSPARENT);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTextView() {
        return textView;
    }

    /** Shows the photo, centre-cropped to the circle. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Drops the shader built for the previous bitmap, so the next onDraw builds one for this
        // bitmap.
        bitmapPaint.setShader(null);
        imageView.setImageDrawable(null);
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        invalidate();
    }

    /** Shows the drawable on a circle of the given colour. */
    public void setImageResource(int resId, int backgroundColor) {
        // A null bitmap switches onDraw to the coloured circle.
        bitmap = null;
        circlePaint.setColor(backgroundColor);
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        invalidate();
    }

    /** Shows the text (usually a letter) on a circle of the given colour. */
    public void setTextAndBackgroundColor(String text, int backgroundColor) {
        bitmap = null;
        circlePaint.setColor(backgroundColor);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The letter size follows the smaller side: a 100 by 80 px view gets 36 px text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(w, h) * 0.45f);
        // The shader's matrix depends on the view size, so it is rebuilt on the next draw.
        bitmapPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float diameter = Math.min(getWidth(), getHeight());
        // The size is zero before layout, so there is nothing to draw yet.
        if (diameter <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (bitmap == null) {
            canvas.drawCircle(cx, cy, diameter / 2f, circlePaint);
            return;
        }
        // Built once per bitmap and size; later draws reuse it.
        if (bitmapPaint.getShader() == null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Centre-crop: the bitmap's smaller side is scaled to the diameter. For a 200 px
            // circle and a 400x300 bitmap, scale is 2/3, giving 267x200, so the height fits
            // exactly and the width overflows.
            float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Centres the scaled bitmap on the view: in a 200x200 view the example gets an x
            // offset of 100 - 133.3 = -33.3 and a y offset of 0, trimming equal strips left and
            // right.
            matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(matrix);
            bitmapPaint.setShader(shader);
        }
        canvas.drawCircle(cx, cy, diameter / 2f, bitmapPaint);
    }
}
