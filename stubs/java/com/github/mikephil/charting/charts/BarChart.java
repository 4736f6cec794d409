/*
 * Paints the whole chart in a single onDraw pass from the data and from the axis and legend
 * objects it hands out. Unlike MPAndroidChart, it has no touch handling and no animations, so a
 * tap highlights no bar and a drag moves nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.0's BarChart: a view that draws the bars of its {@link BarData},
 * one slot per x label, each bar with its value over it; the y labels of the enabled axes (0 up
 * to the highest value plus the axis' space on top, on round steps of about the label count, a
 * label equal to the one below it left out) with optional grid lines; the x labels on top
 * or at the bottom; the description at the bottom right and the legend at the bottom left.
 * Without data it says so. It does not zoom, so the zoom settings are only kept.
 */
public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private BarData data;
    private String description = "Description";
    private boolean drawGridBackground = true;
    private boolean doubleTapToZoom = true;
    private boolean pinchZoom = false;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoom;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (BarDataSet set : data.getDataSets()) {
            if (!set.getYVals().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = 10 * density;
        float pad = 8 * density;
        paint.setTextSize(text);
        if (!hasEntries()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float yMax = data.getYMax();
        if (yMax <= 0) {
            yMax = 1;
        }
        float leftStep = step(axisLeft, yMax);
        float leftTop = axisMax(axisLeft, yMax, leftStep);
        float rightStep = step(axisRight, yMax);
        float rightTop = axisMax(axisRight, yMax, rightStep);
        boolean bottomText = legend.isEnabled() || !description.isEmpty();

        RectF content = new RectF(pad, pad, getWidth() - pad, getHeight() - pad - (bottomText ? text + pad : 0));
        if (axisLeft.isEnabled()) {
            content.left += paint.measureText(axisLeft.getFormattedLabel(leftTop)) + pad;
        }
        if (axisRight.isEnabled()) {
            content.right -= paint.measureText(axisRight.getFormattedLabel(rightTop)) + pad;
        }
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                content.top += text + pad;
            } else {
                content.bottom -= text + pad;
            }
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, leftTop, leftStep, content, content.left - pad / 2, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, rightTop, rightStep, content, content.right + pad / 2, Paint.Align.LEFT);

        List<String> xVals = data.getXVals();
        int slots = xVals.size();
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getYVals()) {
                slots = Math.max(slots, e.getXIndex() + 1);
            }
        }
        float slot = content.width() / slots;
        int sets = data.getDataSets().size();
        float barWidth = slot * 0.85f / sets;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSets().get(s);
            List<BarEntry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                if (e.getXIndex() < 0) {
                    continue;
                }
                float left = content.left + slot * e.getXIndex() + slot * 0.075f + barWidth * s;
                // A negative value is clamped to zero and draws no bar here, whereas
                // MPAndroidChart draws it below the zero line.
                float top = content.bottom - content.height() * Math.max(e.getVal(), 0) / leftTop;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, top, left + barWidth, content.bottom, paint);
                paint.setColor(data.getValueTextColor());
                float val = e.getVal();
                canvas.drawText(val == (int) val ? String.valueOf((int) val) : String.valueOf(val),
                        left + barWidth / 2, top - 2 * density, paint);
            }
        }

        if (xAxis.isEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top - pad / 2 : content.bottom + text + pad / 2;
            for (int i = 0; i < xVals.size(); i++) {
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xVals.get(i), content.left + slot * i + slot / 2, y, paint);
                if (xAxis.isDrawGridLinesEnabled()) {
                    float x = content.left + slot * i;
                    paint.setColor(Color.GRAY);
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
            }
        }

        float base = getHeight() - pad;
        if (!description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, base, paint);
        }
        if (legend.isEnabled()) {
            float x = pad;
            paint.setTextAlign(Paint.Align.LEFT);
            for (BarDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, base - text, x + text, base, paint);
                x += text + pad / 2;
                String label = set.getLabel() == null ? "" : set.getLabel();
                paint.setColor(legend.getTextColor());
                canvas.drawText(label, x, base, paint);
                x += paint.measureText(label) + pad;
            }
        }
    }

    /** The step between the axis labels: a round number (1, 2 or 5 times a power of ten). */
    private static float step(YAxis axis, float yMax) {
        double raw = yMax * (1 + axis.getSpaceTop() / 100f) / (axis.getLabelCount() - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double digit = raw / magnitude;
        return (float) ((digit <= 1 ? 1 : digit <= 2 ? 2 : digit <= 5 ? 5 : 10) * magnitude);
    }

    /** The top of the axis: the highest value plus the space on top, up to a whole step. */
    private static float axisMax(YAxis axis, float yMax, float step) {
        return step * (float) Math.ceil(yMax * (1 + axis.getSpaceTop() / 100f) / step - 1e-4);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float top, float step, RectF content, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setTextAlign(align);
        String previous = null;
        for (int i = 0; i <= Math.round(top / step); i++) {
            float value = step * i;
            float y = content.bottom - content.height() * value / top;
            String label = axis.getFormattedLabel(value);
            paint.setColor(axis.getTextColor());
            if (!label.equals(previous)) {
                canvas.drawText(label, x, y + paint.getTextSize() / 3, paint);
            }
            previous = label;
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
    }
}
