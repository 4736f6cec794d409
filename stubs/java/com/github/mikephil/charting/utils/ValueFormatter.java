package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart 2.0's ValueFormatter: turns an axis value into its label.
 */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
