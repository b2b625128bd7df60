package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library (not served by any registry here): it keeps what the screen
 * gives it and hands it back, and draws nothing beyond the View itself.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM, BOTTOM_INSIDE }

    public void setPosition(XAxisPosition position) { }

    public void setSpaceBetweenLabels(int characters) { }
}
