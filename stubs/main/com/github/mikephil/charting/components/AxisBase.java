package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Stand-in for the chart library (not served by any registry here): the chart draws each data
 * set as a line through its points, and marks the highlighted point with the marker view; no
 * zoom, scrolling, gestures, axis labels or legend. The rest keeps what the screen gives it.
 */
public abstract class AxisBase {

    public void setEnabled(boolean enabled) { }

    public void setDrawGridLines(boolean enabled) { }

    public void setDrawAxisLine(boolean enabled) { }

    public void setDrawLabels(boolean enabled) { }

    public void setGridColor(int color) { }

    public void setTextSize(float size) { }

    public void setTextColor(int color) { }

    public void setTypeface(Typeface typeface) { }
}
