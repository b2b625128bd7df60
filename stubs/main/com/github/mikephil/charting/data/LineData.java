package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library (not served by any registry here): it keeps what the screen
 * gives it and hands it back, and draws nothing beyond the View itself.
 */
public class LineData {

    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    public LineData() {
        this(new ArrayList<String>(), new ArrayList<LineDataSet>());
    }

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this(xVals, new ArrayList<LineDataSet>());
        dataSets.add(dataSet);
    }

    /**
     * Keeps the given list itself, so data sets the caller adds to it later are part of the data.
     */
    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public void addDataSet(LineDataSet dataSet) { dataSets.add(dataSet); }

    public List<LineDataSet> getDataSets() { return dataSets; }
}
