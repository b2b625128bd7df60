/*
 * Shows the stored weight readings as one black line chart with day-of-month labels, along with
 * three animated round progress bars and a daily/monthly tab switch. onCreateView binds the
 * annotated views through ViewMapper. initChart then styles the chart, attaches one empty data
 * set, loads every ScaleData from DataBaseManager through addData, pads the labels and fits the
 * left axis to the values. The list fields are created in initChart and filled by addData, which
 * initChart calls once they exist. onClick only swaps the tab indicator and colours, and the chart
 * keeps the data loaded at creation.
 */
package com.fentaro.blescaleintegral.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.custom.MyMarkerView;
import com.fentaro.blescaleintegral.custom.ProgressBarAnimation;
import com.fentaro.blescaleintegral.database.DataBaseManager;
import com.fentaro.blescaleintegral.view.NumberedTextView;
import com.fentaro.blescaleintegral.view.RoundProgressBarMini;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;
import com.ixtevio.model.ScaleData;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChartFragment extends Fragment implements View.OnClickListener {

    @DeclareView(id=R.id.tvDaily)
    TextView tvDaily;

    @DeclareView(id=R.id.progressBarAM)
    RoundProgressBarMini progressBarAM;

    @DeclareView(id=R.id.progressBarPM)
    RoundProgressBarMini progressBarPM;

    @DeclareView(id=R.id.progressBar)
    RoundProgressBarMini progressBar;

    @DeclareView(id=R.id.tvMonthly)
    TextView tvMonthly;

    @DeclareView(id=R.id.tvDate)
    TextView tvDate;

    @DeclareView(id=R.id.numberedTextviewAM)
    NumberedTextView numberedTextviewAM;

    @DeclareView(id=R.id.numberedTextviewPM)
    NumberedTextView numberedTextviewPM;

    @DeclareView(id=R.id.numberedTextview)
    NumberedTextView numberedTextview;

    @DeclareView(id=R.id.tvAm)
    TextView tvAm;

    @DeclareView(id=R.id.tvAMtime)
    TextView tvAMtime;

    @DeclareView(id=R.id.tvPm)
    TextView tvPm;

    @DeclareView(id=R.id.tvPMtime)
    TextView tvPMtime;

    @DeclareView(id=R.id.tvKg)
    TextView tvKg;

    @DeclareView(id=R.id.chart)
    LineChart chart;

    @DeclareView(id=R.id.viewDaily)
    View viewDaily;

    @DeclareView(id=R.id.viewMonthly)
    View viewMonthly;

    /**
     * Marked click = "this": onClick handles this id and layoutMonthly below in its two cases.
     */
    @DeclareView(click = "this", id= R.id.layoutDaily)
    LinearLayout layoutDaily;

    @DeclareView(click = "this", id= R.id.layoutMonthly)
    LinearLayout layoutMonthly;

    /**
     * Holds one label per x slot. initChart adds an empty pad label at each end around those
     * addData appends, so xVals ends with two more labels than valsComp has points.
     */
    private ArrayList<String> xVals = null;
    private ArrayList<LineDataSet> dataSets = null;
    /**
     * Holds the points of the single line. Each point's x index is its 1-based position, which
     * matches its label once the leading pad label is inserted.
     */
    private ArrayList<Entry> valsComp = null;
    /**
     * Built over xVals and dataSets while both are empty; setComp joins dataSets only after this
     * is handed to the chart.
     */
    private LineData data = null;
    private LineDataSet setComp = null;


    public static ChartFragment newInstance(String param1, String param2) {
        ChartFragment fragment = new ChartFragment();

        return fragment;
    }

    public ChartFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chart, container, false);

        // Fills the @DeclareView fields from rootView. initChart and initLayout read those fields,
        // so they must run after this mapping.
        ViewMapper.mapLayout(this, rootView);

        initChart();
        initLayout();
        return rootView;
    }

    private void initLayout(){

        tvDaily.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvMonthly.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvDate.setTypeface(AppContext.getFont(Constants.FONT_ITALIC));
        numberedTextviewAM.setTypeface(AppContext.getFont(Constants.FONT_LIGHT));
        numberedTextviewPM.setTypeface(AppContext.getFont(Constants.FONT_LIGHT));
        numberedTextview.setTypeface(AppContext.getFont(Constants.FONT_LIGHT));
        tvAm.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvAMtime.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvPm.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvPMtime.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvKg.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Order matters here: data wraps the empty lists and goes to the chart, setComp joins
     * dataSets, addData fills points and labels, and only then is the left axis fitted.
     */
    private void initChart() {

        xVals = new ArrayList<>();
        valsComp = new ArrayList<Entry>();
        dataSets = new ArrayList<LineDataSet>();
        setComp = new LineDataSet(valsComp, "");

        data = new LineData(xVals, dataSets);

        chart.setDescription("");
        chart.setDrawGridBackground(true);
        chart.setDrawBorders(false);
        chart.setBackgroundColor(Color.WHITE);

        chart.getAxisRight().setEnabled(false);

        chart.setPinchZoom(true);

        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisLeft().setDrawAxisLine(false);
        // Lets the axis start above zero; the explicit minimum and maximum set after loading fix
        // the range anyway.
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisLeft().setTextSize(12f);
        chart.getAxisLeft().setTextColor(getResources().getColor(R.color.black_alpha60));
        chart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        chart.getAxisLeft().setTypeface(AppContext.getFont(Constants.FONT_ITALIC));
        chart.getAxisLeft().setGridColor(getResources().getColor(R.color.black_alpha20));
        chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Uses one decimal in the default locale, so 62.34 shows as 62.3, or 62,3 under a
                // comma-decimal locale.
                return String.format("%.1f", value);
            }
        });

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        chart.getXAxis().setDrawGridLines(true);
        chart.getXAxis().setDrawLabels(true);
        chart.getXAxis().setDrawAxisLine(true);
        chart.getXAxis().setTextSize(12f);
        chart.getXAxis().setGridColor(getResources().getColor(R.color.black_alpha20));
        chart.getXAxis().setTextColor(getResources().getColor(R.color.black_alpha60));
        chart.getXAxis().setTypeface(AppContext.getFont(Constants.FONT_ITALIC));

        chart.setDrawBorders(false);
        // Zero offsets leave no margin around the plot; both axes draw their labels inside it
        // through the inside positions set above.
        chart.setViewPortOffsets(0f, 0f, 0f, 0f);

        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        chart.setMarkerView(mv);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        chart.setData(data);
        // At most 10 x slots show at once; further readings and the pad labels lie outside the
        // visible range.
        chart.setVisibleXRangeMaximum(10.0f);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
            }

            @Override
            public void onNothingSelected() {

            }
        });

        setComp.setHighLightColor(getResources().getColor(R.color.chart_bar_on));
        setComp.setDrawHorizontalHighlightIndicator(false);
        setComp.setHighlightLineWidth(1f);

        setComp.setCircleColor(Color.BLACK);
        setComp.setCircleColorHole(Color.BLACK);
        setComp.setCircleSize(2.0f);
        setComp.setDrawCircles(true);
        setComp.setDrawCircleHole(true);
        setComp.setLineWidth(1.0f);
        setComp.setColor(Color.BLACK);

        setComp.setDrawValues(false);
        setComp.setValueTextSize(5f);
        setComp.setDrawCubic(false);

        dataSets.add(setComp);

        // A null result skips loading, padding and axis fitting. An empty list still pads to two
        // empty labels and fits the axis to 0 to 50.
        ArrayList<ScaleData> weightArr = DataBaseManager.getWeightInfo(getActivity());
        if (weightArr != null) {
            for (int i=0; i<weightArr.size(); i++) {
                ScaleData dbWeight = weightArr.get(i);
                addData(dbWeight);
            }
            // With readings on days 5, 6 and 7, xVals goes from [5, 6, 7] to ["", 5, 6, 7, ""], so
            // points at x 1 to 3 sit under their day labels.
            xVals.add(0, "");
            xVals.add("");

            if (chart.getData() != null) {
                LineData lineData = chart.getData();
                // A min of 0 means no minimum yet, so the first value always replaces it.
                float min = 0f;
                float max = 0f;

                for (int e = 0; e < lineData.getDataSets().get(0).getYVals().size(); e++) {
                    Entry entry = lineData.getDataSets().get(0).getYVals().get(e);
                    float val = entry.getVal();
                    if (val > max) max = val;
                    if (min == 0f || val < min) min = val;
                }
                // Values 58.0, 60.5 and 62.0 give min 58 and max 62, so the axis runs from 38 to
                // 112. A minimum under 20 is clamped here, so the axis never starts below 0.
                min -= 20f;
                if (min < 0f) min = 0f;
                chart.getAxisLeft().setAxisMaxValue(max + 50f);
                chart.getAxisLeft().setAxisMinValue(min);
                // The points and labels came after setData: the chart takes up their new counts.
                chart.notifyDataSetChanged();
            }
        }

        // All three bars get the same fixed arguments, 0 and 90 over 1000 ms, regardless of the
        // loaded weights.
        ProgressBarAnimation anim = new ProgressBarAnimation(progressBarAM, 0, 90);
        anim.setDuration(1000);
        progressBarAM.startAnimation(anim);

        ProgressBarAnimation anim2 = new ProgressBarAnimation(progressBar, 0, 90);
        anim2.setDuration(1000);
        progressBar.startAnimation(anim2);

        ProgressBarAnimation anim3 = new ProgressBarAnimation(progressBarPM, 0, 90);
        anim3.setDuration(1000);
        progressBarPM.startAnimation(anim3);

    }

    /**
     * Appends one reading. Its label is the day of month of its date, or stays empty if reading
     * the date throws, for example when setTime gets a null date. The x index valsComp.size() + 1
     * puts the first reading at x 1, which leaves x 0 for the pad label initChart inserts
     * afterwards. The label also rides on the point itself through setData.
     */
    private void addData(ScaleData db_weight) {

        String label = "";
        try {
            Date date = db_weight.getDate();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            label = Integer.toString(cal.get(Calendar.DATE));


        } catch (Exception e) {
            e.printStackTrace();
        }

        Entry entry = new Entry((float) db_weight.getWeight(), valsComp.size() + 1);
        entry.setData(label);
        valsComp.add(entry);
        xVals.add(label);

        // Redraws after every reading; the new counts are taken up once, at the end of initChart.
        chart.invalidate();

    }
    /**
     * The tapped tab's indicator turns VISIBLE and its text takes chart_bar_on. The other tab's
     * indicator goes INVISIBLE, keeping its layout space, and its text takes black_alpha70. The
     * chart data is not reloaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutDaily:
                viewDaily.setVisibility(View.VISIBLE);
                viewMonthly.setVisibility(View.INVISIBLE);
                tvDaily.setTextColor(getResources().getColor(R.color.chart_bar_on));
                tvMonthly.setTextColor(getResources().getColor(R.color.black_alpha70));
                break;
            case R.id.layoutMonthly:
                viewDaily.setVisibility(View.INVISIBLE);
                viewMonthly.setVisibility(View.VISIBLE);
                tvDaily.setTextColor(getResources().getColor(R.color.black_alpha70));
                tvMonthly.setTextColor(getResources().getColor(R.color.chart_bar_on));
                break;
        }
    }


}
