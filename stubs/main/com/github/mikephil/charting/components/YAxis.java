package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * Stand-in for the chart library (not served by any registry here): the chart draws each data
 * set as a line through its points, and marks the highlighted point with the marker view; no
 * zoom, scrolling, gestures, axis labels or legend. The rest keeps what the screen gives it.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private final AxisDependency dependency;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() { return dependency; }

    public void setStartAtZero(boolean startAtZero) { }

    public void setPosition(YAxisLabelPosition position) { }

    public void setValueFormatter(ValueFormatter valueFormatter) { }

    public void setAxisMaxValue(float max) { }

    public void setAxisMinValue(float min) { }
}
