package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.0's XAxis: the x labels' side (top or bottom) and label settings.
 */
public class XAxis extends AxisBase {

    /** Where the x labels are drawn. */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean adjustXLabels = true;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Whether labels may be skipped when they do not fit; this stand-in draws every label. */
    public void setAdjustXLabels(boolean enabled) {
        adjustXLabels = enabled;
    }

    public boolean isAdjustXLabelsEnabled() {
        return adjustXLabels;
    }
}
