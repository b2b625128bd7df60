package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library (not served by any registry here): the chart draws each data
 * set as a line through its points, and marks the highlighted point with the marker view; no
 * zoom, scrolling, gestures, axis labels or legend. The rest keeps what the screen gives it.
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

    /**
     * Draws each data set inside the area as a line through its entries: x spread evenly over the
     * x labels, y from the lowest to the highest value with a tenth of that range as margin. The
     * highlighted entry is marked in its set's highlight colour and its point is returned, or
     * null when nothing is highlighted.
     */
    public PointF draw(Canvas canvas, RectF area, Highlight highlight, float density) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        float margin = max > min ? (max - min) / 10 : 1;
        min -= margin;
        max += margin;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PointF marked = null;
        for (int i = 0; i < dataSets.size(); i++) {
            LineDataSet set = dataSets.get(i);
            Path line = new Path();
            List<PointF> points = new ArrayList<>();
            for (Entry e : set.getYVals()) {
                PointF p = new PointF(area.left + area.width() * e.getXIndex() / Math.max(1, xVals.size() - 1),
                        area.bottom - area.height() * (e.getVal() - min) / (max - min));
                if (points.isEmpty()) {
                    line.moveTo(p.x, p.y);
                } else {
                    line.lineTo(p.x, p.y);
                }
                points.add(p);
                if (highlight != null && highlight.getDataSetIndex() == i && highlight.getXIndex() == e.getXIndex()) {
                    marked = p;
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.color);
            paint.setStrokeWidth(set.lineWidth * density);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.circleColor);
            if (set.drawCircles) {
                for (PointF p : points) {
                    canvas.drawCircle(p.x, p.y, set.circleSize * density, paint);
                }
            }
            if (marked != null && highlight.getDataSetIndex() == i) {
                paint.setColor(set.highLightColor);
                paint.setStrokeWidth(set.highlightLineWidth * density);
                canvas.drawLine(marked.x, area.top, marked.x, area.bottom, paint);
                canvas.drawCircle(marked.x, marked.y, (set.circleSize + 2) * density, paint);
            }
        }
        return marked;
    }
}
