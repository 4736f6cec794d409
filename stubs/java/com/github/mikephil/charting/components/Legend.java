package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: a colour square and the label of each data set, drawn
 * under the chart while enabled.
 */
public class Legend extends ComponentBase {
}
