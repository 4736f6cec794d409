package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * Stand-in for MPAndroidChart 2.0's YAxis: the label count, the space above the highest bar (in
 * percent of the range) and the formatter of the labels.
 */
public class YAxis extends AxisBase {

    private int labelCount = 6;
    private float spaceTop = 10f;
    private ValueFormatter valueFormatter;

    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(count, 25));
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The label of a value: through the formatter when one is set. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }
}
