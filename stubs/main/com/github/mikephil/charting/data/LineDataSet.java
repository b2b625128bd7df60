package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Stand-in for the chart library (not served by any registry here): the chart draws each data
 * set as a line through its points, and marks the highlighted point with the marker view; no
 * zoom, scrolling, gestures, axis labels or legend. The rest keeps what the screen gives it.
 */
public class LineDataSet {

    private final List<Entry> yVals;
    // Styling read by LineData.draw; sizes are in dp.
    int color = Color.DKGRAY;
    int circleColor = Color.DKGRAY;
    float lineWidth = 1f;
    float circleSize = 3f;
    boolean drawCircles = true;
    int highLightColor = Color.RED;
    float highlightLineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<Entry> getYVals() { return yVals; }

    public void setColor(int color) { this.color = color; }

    public void setLineWidth(float width) { this.lineWidth = width; }

    public void setCircleSize(float size) { this.circleSize = size; }

    public void setCircleColor(int color) { this.circleColor = color; }

    public void setCircleColorHole(int color) { }

    public void setDrawCircles(boolean enabled) { this.drawCircles = enabled; }

    public void setDrawCircleHole(boolean enabled) { }

    public void setDrawCubic(boolean enabled) { }

    public void setHighLightColor(int color) { this.highLightColor = color; }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { }

    public void setHighlightLineWidth(float width) { this.highlightLineWidth = width; }

    public void setDrawValues(boolean enabled) { }

    public void setValueTextSize(float size) { }
}
