package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.0's BarData: the x labels and the data sets of a bar chart, and
 * the colour of the values drawn over the bars.
 */
public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;
    private int valueTextColor = Color.BLACK;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<BarDataSet>() : dataSets;
    }

    /** The highest value of all entries (0 when there are none). */
    public float getYMax() {
        float max = 0;
        boolean any = false;
        for (BarDataSet set : dataSets) {
            for (BarEntry e : set.getYVals()) {
                max = any ? Math.max(max, e.getVal()) : e.getVal();
                any = true;
            }
        }
        return max;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
