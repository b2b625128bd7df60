package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for the chart library (not served by any registry here): the chart draws each data
 * set as a line through its points, and marks the highlighted point with the marker view; no
 * zoom, scrolling, gestures, axis labels or legend. The rest keeps what the screen gives it.
 */
public class LineChart extends View {

    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private MarkerView markerView;
    private Highlight highlighted;
    private OnChartValueSelectedListener listener;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public XAxis getXAxis() { return xAxis; }

    public Legend getLegend() { return legend; }

    public void setDescription(String description) { }

    public void setDrawGridBackground(boolean enabled) { }

    public void setDrawBorders(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setGridBackgroundColor(int color) { }

    public void setViewPortOffsets(float left, float top, float right, float bottom) { }

    public void setVisibleXRangeMaximum(float range) { }

    public void zoom(float scaleX, float scaleY, float x, float y) { }

    public void centerViewTo(int xIndex, float yValue, YAxis.AxisDependency axis) { }

    public void fitScreen() { }

    public void notifyDataSetChanged() { }

    public void setMarkerView(MarkerView markerView) { this.markerView = markerView; }

    public MarkerView getMarkerView() { return markerView; }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
    }

    public LineData getData() { return data; }

    public void clear() {
        data = null;
        highlighted = null;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { this.listener = listener; }

    /**
     * Highlights the entry at xIndex in the data set, refreshes the marker with it and tells the
     * listener; (-1, -1), or an index with no entry, clears the highlight.
     */
    public void highlightValue(int xIndex, int dataSetIndex) {
        Entry entry = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSets().size()) {
            for (Entry e : data.getDataSets().get(dataSetIndex).getYVals()) {
                if (e.getXIndex() == xIndex) {
                    entry = e;
                }
            }
        }
        if (entry == null) {
            highlighted = null;
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        highlighted = new Highlight(xIndex, dataSetIndex);
        if (markerView != null) {
            markerView.refreshContent(entry, highlighted);
        }
        if (listener != null) {
            listener.onValueSelected(entry, dataSetIndex, highlighted);
        }
    }

    public Highlight getHighlighted() { return highlighted; }

    /**
     * Draws the data below a band as tall as the marker, so that the marker, laid out to its
     * content and moved by its offsets, fits above the highest point; sideways it stays inside.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int band = 0;
        if (markerView != null) {
            markerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            band = markerView.getHeight();
        }
        float inset = 8 * density;
        PointF point = data.draw(canvas, new RectF(inset, band + inset, getWidth() - inset, getHeight() - inset), highlighted, density);
        if (point != null && markerView != null) {
            canvas.save();
            canvas.translate(Math.max(0, Math.min(getWidth() - markerView.getWidth(), point.x + markerView.getXOffset())),
                    point.y + markerView.getYOffset());
            markerView.draw(canvas);
            canvas.restore();
        }
    }
}
