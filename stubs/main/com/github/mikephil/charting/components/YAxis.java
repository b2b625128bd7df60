package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * Stand-in for the chart library (not served by any registry here): it keeps what the screen
 * gives it and hands it back, and draws nothing beyond the View itself.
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
