package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for the chart library (not served by any registry here): it keeps what the screen
 * gives it and hands it back, and draws nothing beyond the View itself.
 */
public class LineDataSet {

    private final List<Entry> yVals;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<Entry> getYVals() { return yVals; }

    public void setColor(int color) { }

    public void setLineWidth(float width) { }

    public void setCircleSize(float size) { }

    public void setCircleColor(int color) { }

    public void setCircleColorHole(int color) { }

    public void setDrawCircles(boolean enabled) { }

    public void setDrawCircleHole(boolean enabled) { }

    public void setDrawCubic(boolean enabled) { }

    public void setHighLightColor(int color) { }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { }

    public void setHighlightLineWidth(float width) { }

    public void setDrawValues(boolean enabled) { }

    public void setValueTextSize(float size) { }
}
