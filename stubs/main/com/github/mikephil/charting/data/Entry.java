package com.github.mikephil.charting.data;

/**
 * Stand-in for the chart library (not served by any registry here): the chart draws each data
 * set as a line through its points, and marks the highlighted point with the marker view; no
 * zoom, scrolling, gestures, axis labels or legend. The rest keeps what the screen gives it.
 */
public class Entry {

    private final float val;
    private final int xIndex;
    private Object data;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() { return val; }

    public int getXIndex() { return xIndex; }

    public void setData(Object data) { this.data = data; }

    public Object getData() { return data; }
}
