package com.github.mikephil.charting.utils;

/**
 * Stand-in for the chart library (not served by any registry here): it keeps what the screen
 * gives it and hands it back, and draws nothing beyond the View itself.
 */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
