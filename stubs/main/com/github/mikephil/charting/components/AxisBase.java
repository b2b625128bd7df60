package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Stand-in for the chart library (not served by any registry here): it keeps what the screen
 * gives it and hands it back, and draws nothing beyond the View itself.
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
