package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's AxisBase: whether an axis draws its grid lines.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
