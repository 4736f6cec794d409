package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.0's BarDataSet: the entries of one series, its label and its bar
 * colours (used in turn, bar by bar).
 */
public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<BarEntry>() : yVals;
        this.label = label;
    }

    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
    }

    /** The colour of the bar at the given position in the entries. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }
}
