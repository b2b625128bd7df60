/*
 * Shows a user's scale history for one metric as a daily line chart (one month, one point per
 * day), a monthly line chart (one year, one point per month) and a list of individual readings.
 * onCreate reads the metric from the intent, sets up both charts and the list, then loads the
 * current month. Each load sends two requests. Individual readings go through invalidateDailyList
 * or invalidateMonthlyList into the list adapter. Averages go through getLineData into
 * invalidateDailyChart or invalidateMonthlyChart. dailyCalendar and monthlyCalendar hold the
 * period on screen, and the arrow buttons and list taps change them before reloading. Deletion, of
 * one item or a checked batch, sends one delete request at a time and then reloads the month's
 * readings and averages.
 */
package com.fentaro.blescaleintegral.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.adapter.ChartListAdapater;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.custom.MyMarkerView;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.listener.CustomItemClickListener;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.transfer.BundleField;
import com.fentaro.blescaleintegral.transfer.BundleMapper;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.model.AverageScaleData;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 차트 액티비티
 * 역할
 * 1. 차트를 그린다.
 */
public class ChartActivity extends CycleControllerActivity implements View.OnClickListener
{

    /**
     * Views are bound by the DeclareView mapping; click = "this" routes their clicks to this
     * activity's onClick.
     */
    @DeclareView(id = R.id.layoutDaily, click = "this") LinearLayout layoutDaily;
    @DeclareView(id = R.id.layoutMonthly, click = "this") LinearLayout layoutMonthly;

    @DeclareView(id = R.id.viewDaily) View viewDaily;
    @DeclareView(id = R.id.viewMonthly) View viewMonthly;

    @DeclareView(id = R.id.tvTitle) TextView tvTitle;
    @DeclareView(id = R.id.tvDaily) TextView tvDaily;
    @DeclareView(id = R.id.tvMonthly) TextView tvMonthly;
    @DeclareView(id = R.id.tvSelectDelete) TextView tvSelectDelete;
    @DeclareView(id = R.id.tvSelectCancel) TextView tvSelectCancel;


    @DeclareView(id = R.id.tvDailyDate) TextView tvDailyDate;
    @DeclareView(id = R.id.tvMonthlyDate) TextView tvMonthlyDate;

    @DeclareView(id = R.id.layoutDailyChart) LinearLayout layoutDailyChart;
    @DeclareView(id = R.id.layoutMonthlyChart) LinearLayout layoutMonthlyChart;

    @DeclareView(id = R.id.monthlyChart) LineChart monthlyChart;
    @DeclareView(id = R.id.dailyChart) LineChart dailyChart;

    @DeclareView(id = R.id.recyclerView) RecyclerView recyclerView;

    @DeclareView(id = R.id.ibMonthlyLeft, click = "this") ImageButton ibMonthlyLeft;
    @DeclareView(id = R.id.ibMonthlyRight, click = "this") ImageButton ibMonthlyRight;

    @DeclareView(id = R.id.ibDailyLeft, click = "this") ImageButton ibDailyLeft;
    @DeclareView(id = R.id.ibDailyRight, click = "this") ImageButton ibDailyRight;

    @DeclareView(id = R.id.ibBack, click = "this") ImageButton ibBack;


    /**
     * Month on the daily tab (YEAR and MONTH fields are read) and year on the monthly tab. They
     * are set to the current time in initCalendar and moved by the arrow buttons.
     */
    private Calendar dailyCalendar = null;
    private Calendar monthlyCalendar = null;

    /**
     * Maps a chart x index (day or month number) to the position of its entry in the matching
     * average list. It is rebuilt on every averages response and passed to the marker view. A
     * duplicate day or month keeps only the later position.
     */
    private HashMap<Integer, Integer> indexDaily = new HashMap<>();
    private HashMap<Integer, Integer> indexMonthly = new HashMap<>();

    /**
     * Per-day and per-month averages drawn on the charts. They are replaced wholesale by each
     * averages response, and an empty body gives an empty list.
     */
    private ArrayList<AverageScaleData> dailyAverageList;
    private ArrayList<AverageScaleData> monthlyAverageList;

    /**
     * Individual readings shown in the list. dailyDataList is also edited in place by the delete
     * paths, which treat adapter positions as positions in this list.
     */
    private ArrayList<ScaleData> dailyDataList;
    private ArrayList<ScaleData> monthlyDataList;

    /**
     * Day number to highlight on the next daily chart refresh. -1 means none, in which case the
     * last entry is highlighted.
     */
    private int highlightDay = -1;
    /**
     * Number of 204 retries made for the current averages request; it is only ever 0 or 1.
     */
    private int reTryCnt = 0;
    private MyMarkerView monthlyMarkerView;
    private MyMarkerView dailyMarkerView;

    private ChartListAdapater mAdapter;
    /**
     * Message code used by getDetailDayWeight to replace a pending delayed load with a newer one.
     */
    private final static int MSG_MONTHLY = 1;
    private final static int MSG_YEARLY = 2;

    /**
     * Filled from the intent extras by BundleMapper.fromIntent in onCreate.
     */
    @BundleField
    public String profile_id;
    @BundleField
    public String nickname;
    @BundleField
    public int chartType;

    /**
     * Set together in requestDailyList and cleared by the two callbacks. The progress dialog is
     * hidden only when both are false.
     */
    boolean isFetchingDailyList = false;
    boolean isFetchingAverage = false;

    /**
     * Selects which metric the charts, marker views, title and list show.
     */
    CHART_DATA_TYPE mChartType;
    /**
     * Handler built on the thread that constructs the activity. It takes msg.obj as a "yyyy-MM"
     * string and loads that month's readings and averages.
     */
    @SuppressLint("HandlerLeak") private Handler dailyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String date = (String) msg.obj;
            requestDailyList(date);
        }
    };
    /**
     * Takes msg.obj as a "yyyy" string and loads that year's readings and averages.
     */
    @SuppressLint("HandlerLeak") private Handler monthlyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String year = (String) msg.obj;
            requestMonthlyList(year);
        }
    };



    /**
     * The order of steps matters. The calendars must exist before the charts read them, and the
     * marker views made during chart setup must exist before any averages arrive. initLayout
     * creates the adapter that the first requestDailyList uses.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_half_to_left);
        setContentView(R.layout.activity_chart, true);
        BundleMapper.fromIntent(ChartActivity.this, getIntent());
        Log.d("타입", getIntent().getIntExtra("chartType", 0) + "");
        Log.d("타입", chartType + " ");
        // Picks the enum constant by ordinal, so the intent value depends on the declared order;
        // for example, 2 gives CHART_DATA_TYPE_BODY_WATER.
        mChartType = ChartActivity.CHART_DATA_TYPE.values()[getIntent().getIntExtra("chartType", 0)];

        // 일간/월간 데이터 정렬을 위한 캘린더
        initCalendar();
        // A failure in chart setup is only logged, and the activity continues with the list and
        // the rest of the layout.
        try
        {
            initDailyChart();
            initMonthlyChart();
        } catch (Exception e)
        {
            Log.d("Chart", Log.getStackTraceString(e));
        }
        initLayout();
        requestDailyList(null);

    }

    /**
     * The exit animation is set after super.finish so it replaces the default transition for this
     * close.
     */
    @Override public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.appear_half_from_left, R.anim.disappear_to_right);
    }

    @Override protected void onResume()
    {
        super.onResume();
    }

    /**
     * Sets the fonts and the title, which is the nickname followed by the resource string for the
     * selected metric. It then creates the list adapter and its click, delete and long-press
     * callbacks.
     */
    private void initLayout()
    {
        /*tab font 설정*/

        Typeface tf = AppContext.getFont(Constants.FONT_REGULAR);
        Typeface italic = AppContext.getFont(Constants.FONT_ITALIC);

        tvTitle.setTypeface(tf);
        tvDaily.setTypeface(tf);
        tvMonthly.setTypeface(tf);

        tvDailyDate.setTypeface(italic);
        tvMonthlyDate.setTypeface(italic);

        switch (mChartType)
        {
            case CHART_DATA_TYPE_WEIGHT:
                tvTitle.setText(nickname + getString(R.string.s_record));
                break;
            case CHART_DATA_TYPE_BODY_WATER:
                tvTitle.setText(nickname + getString(R.string.s_body_water_record));
                break;
            case CHART_DATA_TYPE_BONE_WEIGHT:
                tvTitle.setText(nickname + getString(R.string.s_bone_weight_record));
                break;
            case CHART_DATA_TYPE_FAT_RATIO:
                tvTitle.setText(nickname + getString(R.string.s_body_fat_record));
                break;
            case CHART_DATA_TYPE_MUSCLE_MASS:
                tvTitle.setText(nickname + getString(R.string.s_mucle_mass_record));
                break;
        }

        // Item positions given to these callbacks index the adapter's current data. That data is
        // the daily or monthly reading list, depending on the last load.
        mAdapter = new ChartListAdapater(this, new CustomItemClickListener() {
            @Override
            public void OnItemClick(int position)
            {
                // A tap made from the monthly tab first switches the screen to the daily tab, in
                // the same way as the daily tab button.
                if(viewDaily.getVisibility() == View.INVISIBLE)
                {
                    viewDaily.setVisibility(View.VISIBLE);
                    viewMonthly.setVisibility(View.INVISIBLE);

                    tvDaily.setTextColor(getResources().getColor(R.color.chart_bar_on));
                    tvMonthly.setTextColor(getResources().getColor(R.color.black_alpha70));

                    layoutDailyChart.setVisibility(View.VISIBLE);
                    layoutMonthlyChart.setVisibility(View.GONE);
                }
                // 데이터 생성
                ScaleData data = mAdapter.getData().get(position);

                // 선택한 항목으로 일간 데이터를 새로고침
                try
                {
                    Date d = data.getDate();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(d);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    // Only the year and month are copied. The day stays in highlightDay, where
                    // invalidateDailyChart uses it as the x index to highlight, since x index
                    // equals day number.
                    dailyCalendar.set(Calendar.YEAR, year);
                    dailyCalendar.set(Calendar.MONTH, month);

                    highlightDay = day;
                } catch (Exception e)
                {
                    Log.d("CAS", Log.getStackTraceString(e));
                }

                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
                // Queues the load of the tapped item's month, run by dailyHandler 500 ms later.
                getDetailDayWeight(sf.format(data.getDate()));
            }

            // Asks for confirmation before deleting. The item is read from the adapter only when
            // the user confirms, using the position captured here.
            @Override
            public void OnDeleteClick(int position) {
                DialogManager.showDialog(ChartActivity.this, getString(R.string.delete_weight),
                        getString(R.string.really_delete_weight),
                        getString(R.string.confirm),
                        getString(R.string.cancel), new DialogBtnClickListener() {
                            @Override
                            public void OnItemClick(boolean result) {
                                DialogManager.dismissDialog();
                                if(result)
                                {

                                    // 데이터 생성
                                    ScaleData data = mAdapter.getData().get(position);
                                    Log.d("DELETE ", data.toString());
                                    requestDeleteWeight(data, position);
                                }
                            }

                            @Override
                            public void OnCancel()
                            {

                            }
                        });
            }

            // Long press enters selection mode with the pressed item already checked. It works
            // only on the daily tab and only while the delete button still shows its "select
            // delete" text, not when selection mode is already on.
            @Override
            public void OnItemLongPress(int position)
            {
                if(viewDaily.getVisibility() == View.VISIBLE)
                {
                    if(tvSelectDelete.getText().toString().equals(getString(R.string.select_delete)))
                    {
                        dailyDataList.get(position).setChecked(true);
                        // performClick runs the tvSelectDelete branch of onClick, which shows the
                        // checkboxes and switches the button to its delete text. The adapter is
                        // then told the item is selected.
                        tvSelectDelete.performClick();
                        mAdapter.deleteCheckEvent(dailyDataList.get(position), true);
                    }
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(mAdapter);

        tvSelectDelete.setOnClickListener(this);
        tvSelectCancel.setOnClickListener(this);
    }

    /**
     * Deletes one reading by its identifier. On success deleteRefresh drops it locally at the same
     * position, so the adapter and dailyDataList must share their order. The progress dialog then
     * closes from the averages callback that deleteRefresh triggers, once both fetch flags are
     * clear.
     */
    private void requestDeleteWeight(final ScaleData data, final int position)
    {
        DialogManager.showProgress(this, "삭제 중...");
        String identifier = data.getIdentifier();
        CasHttpService.getInstance(getApplicationContext()).getService().deleteWeight(UserProfile.getInstance().getAccountId(), identifier).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if(response.isSuccessful())
                {
                    Log.d("HTTP", "삭제 성공");
                    deleteRefresh(position);
                } else {
                    DialogManager.hideProgress();
                    Log.d("HTTP", response.toString());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Log.d("HTTP", Log.getStackTraceString(t));
                DialogManager.hideProgress();
            }
        });
    }

    /**
     * Deletes the checked readings one request at a time. Each success removes the head item from
     * dailyDataList, from deleteData and from the adapter's selection, then recurses on the rest.
     * For example, three checked items make three requests in sequence and then one refresh. An
     * empty list goes straight to the refresh, and a failed request stops the chain with the
     * remaining items left in place.
     */
    private void requestDeleteList(final List<ScaleData> deleteData)
    {
        if(deleteData.size() > 0)
        {

            // Always the head item, because each success removes it before the next call.
            final ScaleData data = deleteData.get(0);
            String identifier = data.getIdentifier();
            CasHttpService.getInstance(getApplicationContext()).getService().deleteWeight(UserProfile.getInstance().getAccountId(), identifier).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response)
                {
                    if(response.isSuccessful())
                    {
                        Log.d("HTTP", "삭제 성공");

                        dailyDataList.remove(data);
                        deleteData.remove(data);
                        mAdapter.deleteCheckEvent(data, false);
                        requestDeleteList(deleteData);

                    } else {
                        DialogManager.hideProgress();
                        Log.d("HTTP", response.toString());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t)
                {
                    Log.d("HTTP", Log.getStackTraceString(t));
                    DialogManager.hideProgress();
                }
            });
        } else {

            // Reached once every item is gone. It redraws the list from the trimmed dailyDataList
            // and reloads only the averages for the month in dailyCalendar, not the readings.
            invalidateDailyList(); // 리스트 리프레쉬
            averageWeightInMonth(createDateParam());
            mAdapter.resetDeleteData();
        }


    }

    /**
     * 일간 리프레쉬
     */
    private void refreshDaily() {
        requestDailyList(null);
    }


    /**
     * 기본 캘린더 설정
     * 다른달 데이터를 가져오지 않는경우 달력의 연,월은 동일하다
     */
    private void initCalendar()
    {
        // Both calendars start at the current time, so the first daily load asks for the current
        // month and the first monthly load for the current year.
        dailyCalendar = Calendar.getInstance();
        dailyCalendar.setTimeInMillis(System.currentTimeMillis());
        monthlyCalendar = Calendar.getInstance();
        monthlyCalendar.setTimeInMillis(System.currentTimeMillis());
    }

    ///////////////////////////////////////// 라인 차트 데이터 생성

    private ChartResult getLineData(ArrayList<AverageScaleData> list, String label, CHART_DATA_TYPE type)
    {

        // Turns an average list into chart entries and labels. The list argument is compared by
        // reference with dailyAverageList and monthlyAverageList, so it must be one of those
        // fields itself. The number of days comes from dailyCalendar, so a 30-day month gives 30
        // daily labels.
        int mLastDay = dailyCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        ArrayList<String> xVals = new ArrayList<>();

        // The daily labels are the day number followed by the day resource string, and the monthly
        // labels are the month number followed by the month resource string.
        if (list == dailyAverageList)
        {
            for (int i = 0; i < mLastDay; i++)
            {
                if (list == dailyAverageList)
                    xVals.add(i, (i + 1) + getString(R.string.day));
                else
                    xVals.add(i, "" + ((i + 1)));
            }
        } else if (list == monthlyAverageList)
        {
            for (int i = 0; i < 12; i++)
                xVals.add(i, (i + 1) + getString(R.string.month));
        }
        // A blank label at each end shifts the real labels so that label index k is day or month
        // k. A 30-day month gives 32 labels, with blanks at 0 and 31; a year gives 14, with blanks
        // at 0 and 13.
        xVals.add(0, "");
        xVals.add("");

        ArrayList<Entry> yVals = new ArrayList<>();

        // Ends as the x index of the last list element. The charts centre on and highlight this
        // point, so it is the latest period only when the server returns the list in date order.
        int maxIndex = 0;
        for (int i = 0; i < list.size(); i++)
        {
            Date dt;
            try
            {
                // Daily averages carry a "yyyy-MM-dd" day string and monthly ones a "yyyy-MM"
                // month string. A monthly string parses to the first day of that month.
                if(list == dailyAverageList)
                {
                    dt = new SimpleDateFormat("yyyy-MM-dd").parse(list.get(i).getDay());
                } else if(list == monthlyAverageList) {
                    dt = new SimpleDateFormat("yyyy-MM").parse(list.get(i).getMonth());
                } else {
                    dt = null;
                }
            } catch (Exception e)
            {
                Log.d("CHART", Log.getStackTraceString(e));
                dt = null;
            }

            // Calendar.MONTH is zero-based, hence the +1 for the monthly x index. For example, a
            // month string for March parses to month 2 and day 1, giving x index 3 and entry data
            // "1".
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);

            int parsedMonth = calendar.get(Calendar.MONTH);
            int parsedDay = calendar.get(Calendar.DAY_OF_MONTH);

            String sIndex = Integer.toString(parsedDay);
            // 월간
            int xIndex = 0;
            // The x index is the day of month (1..31) for the daily list and the month 1..12 for
            // the monthly list. This lines up with the padded labels above.
            if(list == dailyAverageList)
            {
                xIndex = parsedDay;
            } else if(list == monthlyAverageList) {
                xIndex = (parsedMonth + 1);
            }

            Entry entry = null;
            try
            {
                switch (type)
                {
                    case CHART_DATA_TYPE_WEIGHT:
                        entry = new Entry((float) list.get(i).getAverageWeight(), xIndex);
                        break;
                    case CHART_DATA_TYPE_BODY_WATER:
                        entry = new Entry((float) list.get(i).getAverageBWR(), xIndex);
                        break;
                    case CHART_DATA_TYPE_BONE_WEIGHT:
                        entry = new Entry((float) list.get(i).getAverageBD(), xIndex);
                        break;
                    case CHART_DATA_TYPE_FAT_RATIO:
                        entry = new Entry((float) list.get(i).getAverageBFR(), xIndex);
                        break;
                    case CHART_DATA_TYPE_MUSCLE_MASS:
                        entry = new Entry((float) list.get(i).getAverageMMR(), xIndex);
                        break;
                }

                // 값 생성에 성공한 경우에만 마지막 인덱스를 갱신
                maxIndex = xIndex;
            } catch (Exception e)
            {
                Log.d("Entry", Log.getStackTraceString(e));
            }

            // Records which list position produced this x index, so the marker view can find the
            // full average record for a highlighted point.
            if(list == dailyAverageList)
            {
                indexDaily.put(xIndex, i);
            } else if(list == monthlyAverageList) {
                indexMonthly.put(xIndex, i);
            }


            // Each entry carries its day of month as a string, which is always "1" for monthly
            // entries.
            entry.setData(sIndex);
            yVals.add(entry);

        }

        // The line style is set twice, and the later calls win: circle size 2 and line width 1.
        // Values are not drawn on the points.
        LineDataSet lineDataSet = new LineDataSet(yVals, label);
        lineDataSet.setLineWidth(2.5f);
        lineDataSet.setCircleSize(4.5f);

        lineDataSet.setHighLightColor(getResources().getColor(R.color.chart_bar_on));
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(1f);

        lineDataSet.setCircleSize(2f);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setDrawCircleHole(true);

        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueTextSize(5f);

        lineDataSet.setDrawCubic(false);
        int color = 0;

        // Each metric gets its own line and circle colour.
        switch (type)
        {
            case CHART_DATA_TYPE_WEIGHT:
                color = 0xFF000000;
                break;
            case CHART_DATA_TYPE_BODY_WATER: // BLUE
                color = 0xFF0000FF;
                break;
            case CHART_DATA_TYPE_BONE_WEIGHT: // purple
                color = 0xFFFF00FF;
                break;
            case CHART_DATA_TYPE_FAT_RATIO: // red
                color = 0xFFFF0000;
                break;
            case CHART_DATA_TYPE_MUSCLE_MASS: // green
                color = 0xFF00FF00;
                break;

        }

        lineDataSet.setCircleColor(color);
        lineDataSet.setCircleColorHole(color);
        lineDataSet.setColor(color);
        Log.d("CHART", lineDataSet.toString());

        // The daily caller uses only the labels, entries and maxIndex from this result; the
        // monthly caller also uses the styled data set.
        return new ChartResult(lineDataSet, maxIndex, xVals, yVals);
    }

    ///////////////////////////////////////// 일간 몸무게 변경

    private void invalidateDailyList()
    {
        // Finds the lowest and highest value of the selected metric across the month's readings.
        // The adapter receives these with the readings.
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        for (int i = 0; i < dailyDataList.size(); i++)
        {
            ScaleData data = dailyDataList.get(i);
            double val = 0;

            switch (mChartType)
            {
                case CHART_DATA_TYPE_WEIGHT: // 몸무게
                    val = data.getWeight();
                    break;
                case CHART_DATA_TYPE_BODY_WATER: // 수분
                    val = data.getBodyWater();
                    break;
                case CHART_DATA_TYPE_BONE_WEIGHT: // 골격
                    val = data.getBoneWeight();
                    break;
                case CHART_DATA_TYPE_FAT_RATIO: // 체지방
                    val = data.getBodyFat();
                    break;
                case CHART_DATA_TYPE_MUSCLE_MASS: // 근육
                    val = data.getMuscleMass();
                    break;
            }

            if (val > max)
                max = val;

            if (val < min)
                min = val;
        }

        // With no readings the sentinels are untouched, and both bounds fall back to 0.
        final double fMin = min == Double.MAX_VALUE ? 0 : min;
        final double fMax = max == Double.MIN_VALUE ? 0 : max;
        // The adapter update is posted to the UI thread. The final copies let the Runnable capture
        // the bounds.
        runOnUiThread(new Runnable() {
            @Override public void run()
            {
                mAdapter.setChartType(mChartType);
                mAdapter.setMinMax(fMin,fMax);
                mAdapter.setData(dailyDataList, true);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Redraws the daily chart from dailyAverageList. The marker data is set, the chart is cleared,
     * the header is set to "year-month" with a one-based month, and new data is built. The chart
     * is filled 100 ms later through AppContext.postDelayed.
     */
    private void invalidateDailyChart() throws Exception
    {
        dailyMarkerView.setData(dailyAverageList, indexDaily, mChartType);
        AppContext.AnalyticsAction("Page", "History", "History_daily");

        // Clearing the highlight, data and zoom first means a month with no averages shows an
        // empty chart, not the previous month's line.
        resetDailyChart();
        int year = dailyCalendar.get(Calendar.YEAR);
        int month = dailyCalendar.get(Calendar.MONTH);
        month++;
        tvDailyDate.setText(year + "-" + month);

        // Must run after indexDaily was replaced by the caller, because getLineData fills that map
        // as it builds entries.
        ChartResult result = getLineData(dailyAverageList, "체중", mChartType);
        Log.d("CHART", mChartType + ", result = " + result.toString());


        // A new data set is built from the entries alone, so the daily line uses the chart
        // library's default style, not the colour set in getLineData.
        LineDataSet lineDataSet = new LineDataSet(result.getyVals(), "");
        LineData data = new LineData(result.getxVals(), new ArrayList<LineDataSet>());
        data.addDataSet(lineDataSet);

        final LineData finalData = data;
        final int x = result.getMaxIndex();
        // y is the value of the last entry, or 0 when the month has no averages. Together with x
        // it gives the point the zoomed view is centred on.
        final float y = dailyAverageList.size() < 1 ? 0 : finalData.getDataSets().get(0).getYVals().get(dailyAverageList.size() - 1).getVal();

        AppContext.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    dailyChart.setData(finalData);
                    // Zooms 8x horizontally and 12x vertically before centring, so only a few days
                    // are visible around the latest or tapped entry.
                    dailyChart.zoom(8f, 12f, 1f, 1f);
                    dailyChart.centerViewTo(x, y, dailyChart.getAxisLeft().getAxisDependency());

                    // highlightDay holds the day of a tapped list item. Because x index equals day
                    // number, that day is highlighted instead of the last entry. It is set back to
                    // -1 below, so the override applies to one refresh only.
                    if(highlightDay != -1)
                    {
                        dailyChart.highlightValue(highlightDay, 0);
                    }else{
                        dailyChart.highlightValue(x, 0);
                    }

                    dailyChart.invalidate();
                    dailyChart.notifyDataSetChanged();

                    // Cleared after each use, so a later refresh from the arrows or the tabs
                    // highlights the last entry again.
                    highlightDay = -1;
                } catch (Exception e)
                {
                    Log.d("CHART", Log.getStackTraceString(e));
                }
            }
        }, 100);

    }

    /**
     * Sets up the daily chart's appearance once and gives it placeholder labels for the current
     * month with no entries. invalidateDailyChart replaces the data on each load.
     */
    private void initDailyChart() throws Exception
    {

        // header
        dailyChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        int year = dailyCalendar.get(Calendar.YEAR);
        int month = dailyCalendar.get(Calendar.MONTH);
        month++;

        // Number of days in the month held by dailyCalendar, for example 28 or 31. Labels are only
        // the day numbers here.
        int mLastDay = dailyCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        tvDailyDate.setText(year + "." + month);

        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < mLastDay; i++)
        {
            xVals.add(i, "" + (i + 1));
        }
        xVals.add(0, "");
        xVals.add("");


        //data
        ArrayList<Entry> dummyVals = new ArrayList<>();
        ArrayList<LineDataSet> dataSets = new ArrayList<>();

        // This empty data set is styled after the LineData is created and is added last to the
        // dataSets list that was passed in.
        LineDataSet lineDataSet = new LineDataSet(dummyVals, "");
        LineData data = new LineData(xVals, dataSets);

        dailyChart.setDescription("");
        dailyChart.setDrawGridBackground(true);
        dailyChart.setDrawBorders(false);
        dailyChart.setBackgroundColor(Color.WHITE);

        dailyChart.getAxisRight().setEnabled(false);

        dailyChart.setPinchZoom(true);
        dailyChart.getAxisLeft().setDrawGridLines(true);
        dailyChart.getAxisLeft().setDrawAxisLine(false);
        dailyChart.getAxisLeft().setStartAtZero(false);
        dailyChart.getAxisLeft().setTextSize(12f);
        dailyChart.getAxisLeft().setTextColor(getResources().getColor(R.color.chart_list_date));
        dailyChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        dailyChart.getAxisLeft().setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        dailyChart.getAxisLeft().setGridColor(getResources().getColor(R.color.black_alpha20));
        // This later call wins over the earlier setStartAtZero(false), so the left axis starts at
        // zero.
        dailyChart.getAxisLeft().setStartAtZero(true);

        // Axis labels show one decimal place, for example 62 shows as "62.0".
        dailyChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override public String getFormattedValue(float value)
            {
                return String.format("%.1f", value);
            }
        });

        dailyChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        dailyChart.getXAxis().setDrawGridLines(true);
        dailyChart.getXAxis().setDrawLabels(true);
        dailyChart.getXAxis().setDrawAxisLine(true);
        dailyChart.getXAxis().setTextSize(12f);
        dailyChart.getXAxis().setGridColor(getResources().getColor(R.color.black_alpha20));
        dailyChart.getXAxis().setTextColor(getResources().getColor(R.color.chart_list_date));
        dailyChart.getXAxis().setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

        dailyChart.setDrawBorders(false);
        // With zero offsets the plot fills the whole view. Both axes draw their labels inside the
        // chart area.
        dailyChart.setViewPortOffsets(0, 0, 0, 0);

        // The marker view gets its average list, index map and metric type in invalidateDailyChart
        // before each redraw.
        dailyMarkerView = new MyMarkerView(this, R.layout.custom_marker_view);
        dailyChart.setMarkerView(dailyMarkerView);

        dailyChart.getLegend().setEnabled(false);
        dailyChart.setData(data);


        // Leaves a gap of two labels between drawn x labels; the monthly chart uses one.
        dailyChart.getXAxis().setSpaceBetweenLabels(2);

        dailyChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
            {

            }

            @Override public void onNothingSelected()
            {

            }
        });

        lineDataSet.setHighLightColor(getResources().getColor(R.color.chart_bar_on));
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(1f);

        lineDataSet.setCircleColor(0xFF000000);
        lineDataSet.setCircleColorHole(0xFF000000);
        lineDataSet.setCircleSize(2f);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setDrawCircleHole(true);

        lineDataSet.setLineWidth(1f);
        lineDataSet.setColor(0xFF000000);
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueTextSize(5f);

        lineDataSet.setDrawCubic(false);
        dataSets.add(lineDataSet);

    }

    ///////////////////////////////////////// 월간 몸무게 변경

    private void invalidateMonthlyList()
    {

        // Same min and max scan as invalidateDailyList, over the year's readings. The adapter is
        // then given the monthly list with the second setData argument false.
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        for (int i = 0; i < monthlyDataList.size(); i++)
        {
            ScaleData data = monthlyDataList.get(i);
            double val = 0;

            switch (mChartType)
            {
                case CHART_DATA_TYPE_WEIGHT: // 몸무게
                    val = data.getWeight();
                    break;
                case CHART_DATA_TYPE_BODY_WATER: // 수분
                    val = data.getBodyWater();
                    break;
                case CHART_DATA_TYPE_BONE_WEIGHT: // 골격
                    val = data.getBoneWeight();
                    break;
                case CHART_DATA_TYPE_FAT_RATIO: // 체지방
                    val = data.getBodyFat();
                    break;
                case CHART_DATA_TYPE_MUSCLE_MASS: // 근육
                    val = data.getMuscleMass();
                    break;
            }

            if (val > max)
                max = val;

            if (val < min)
                min = val;
        }

        final double fMin = min == Double.MAX_VALUE ? 0 : min;
        final double fMax = max == Double.MIN_VALUE ? 0 : max;
        runOnUiThread(new Runnable() {
            @Override public void run()
            {
                mAdapter.setChartType(mChartType);
                mAdapter.setMinMax(fMin,fMax);
                mAdapter.setData(monthlyDataList, false);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Redraws the monthly chart from monthlyAverageList for the year in monthlyCalendar. The
     * header shows the year alone. This chart keeps the styled data set from getLineData and
     * always highlights maxIndex.
     */
    private void invalidateMonthlyChart() throws Exception
    {
        monthlyMarkerView.setData(monthlyAverageList, indexMonthly, mChartType);
        AppContext.AnalyticsAction("Page", "History", "History_Monthly");

        resetMonthlyChart();
        int year = monthlyCalendar.get(Calendar.YEAR);

        tvMonthlyDate.setText(year + "");

        ChartResult result = getLineData(monthlyAverageList, "체중", mChartType);
        Log.d("CHART", mChartType + ", result = " + result.toString());

        LineDataSet lineDataSet = result.getLineDataSet();
        LineData data = new LineData(result.getxVals(), new ArrayList<LineDataSet>());
        data.addDataSet(lineDataSet);

        final LineData finalData = data;
        final int x = result.getMaxIndex();
        // y is the value of the last monthly entry and is used to centre the zoomed view.
        final float y = finalData.getDataSets().get(0).getYVals().get(monthlyAverageList.size()-1).getVal();

        AppContext.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                try
                {

                    monthlyChart.setData(finalData);
                    // Zooms 5x horizontally and 12x vertically, then centres on the last month.
                    monthlyChart.zoom(5f, 12f, 1f, 1f);
                    monthlyChart.centerViewTo(x, y, monthlyChart.getAxisLeft().getAxisDependency());
                    monthlyChart.highlightValue(x, 0);
                    monthlyChart.invalidate();
                    monthlyChart.notifyDataSetChanged();
                } catch (Exception e)
                {
                    Log.d("CHART", Log.getStackTraceString(e));
                }
            }
        }, 100);

    }

    /**
     * Sets up the monthly chart once with 12 month labels, padded with a blank at each end, and no
     * entries. Its axes use the italic font, and invalidateMonthlyChart replaces the data.
     */
    private void initMonthlyChart()
    {
        // header
        monthlyChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        int year = monthlyCalendar.get(Calendar.YEAR);

        tvMonthlyDate.setText(year + "");

        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < 12; i++)
        {
            xVals.add(i, "" + (i + 1));
        }

        xVals.add(0, "");
        xVals.add("");

        // data
        ArrayList<Entry> dummyVals = new ArrayList<>();

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        LineDataSet lineDataSet = new LineDataSet(dummyVals, "");
        LineData data = new LineData(xVals, dataSets);

        monthlyChart.setDescription("");
        monthlyChart.setDrawGridBackground(true);
        monthlyChart.setDrawBorders(false);
        monthlyChart.setBackgroundColor(Color.WHITE);

        monthlyChart.getAxisRight().setEnabled(false);

        monthlyChart.setPinchZoom(true);
        monthlyChart.getAxisLeft().setDrawGridLines(true);
        monthlyChart.getAxisLeft().setDrawAxisLine(false);
        monthlyChart.getAxisLeft().setStartAtZero(true);
        monthlyChart.getAxisLeft().setTextSize(12f);

        monthlyChart.getAxisLeft().setTextColor(getResources().getColor(R.color.chart_list_date));
        monthlyChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        monthlyChart.getAxisLeft().setTypeface(AppContext.getFont(Constants.FONT_ITALIC));
        monthlyChart.getAxisLeft().setGridColor(getResources().getColor(R.color.black_alpha20));
        // The left axis shows one decimal place, like the daily chart.
        monthlyChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override public String getFormattedValue(float value)
            {
                return String.format("%.1f", value);
            }
        });

        monthlyChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        monthlyChart.getXAxis().setDrawGridLines(true);
        monthlyChart.getXAxis().setDrawLabels(true);
        monthlyChart.getXAxis().setDrawAxisLine(true);
        monthlyChart.getXAxis().setTextSize(12f);
        monthlyChart.getXAxis().setGridColor(getResources().getColor(R.color.black_alpha20));
        monthlyChart.getXAxis().setTextColor(getResources().getColor(R.color.chart_list_date));
        monthlyChart.getXAxis().setTypeface(AppContext.getFont(Constants.FONT_ITALIC));
        monthlyChart.getXAxis().setSpaceBetweenLabels(1);

        monthlyChart.setDrawBorders(false);
        monthlyChart.setViewPortOffsets(0, 0, 0, 0);

        monthlyMarkerView = new MyMarkerView(this, R.layout.custom_marker_view);
        monthlyChart.setMarkerView(monthlyMarkerView);

        monthlyChart.getLegend().setEnabled(false);
        monthlyChart.setData(data);

        monthlyChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
            {

            }

            @Override public void onNothingSelected()
            {

            }
        });

        lineDataSet.setHighLightColor(getResources().getColor(R.color.chart_bar_on));
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(1f);

        lineDataSet.setCircleColor(0xFF000000);
        lineDataSet.setCircleColorHole(0xFF000000);
        lineDataSet.setCircleSize(2f);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setDrawCircleHole(true);

        lineDataSet.setLineWidth(1f);
        lineDataSet.setColor(0xFF000000);
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueTextSize(5f);

        lineDataSet.setDrawCubic(false);
        dataSets.add(lineDataSet);
    }


    /**
     * Called after a single delete succeeds. The selection is cleared before the item is removed,
     * because the removal shifts later positions. The list is then redrawn, and the month's
     * averages are fetched again for the month in dailyCalendar.
     */
    private void deleteRefresh(int index)
    {
        mAdapter.deleteCheckEvent(dailyDataList.get(index), false);
        dailyDataList.remove(index);
        invalidateDailyList(); // 리스트 리프레쉬
        averageWeightInMonth(createDateParam());
    }

    //////////////////////////////////////// 공통 버튼 리스너와 관련된 객체

    @Override public void onClick(View v)
    {
        // Tab buttons reload their data on every press, even when the tab is already visible.
        switch (v.getId())
        {
            case R.id.ibBack:
                finish();
                break;
            case R.id.ibDailyLeft:
                // 한달 -
                preDaily();
                break;
            case R.id.ibDailyRight:
                // 한달 +
                nextDaily();
                break;
            case R.id.ibMonthlyLeft:
                // 1년 -
                preMonthly();
                break;
            case R.id.ibMonthlyRight:
                // 1년 +
                nextMonthly();
                break;
            case R.id.layoutDaily:
                //데일리 전환
                AppContext.AnalyticsAction("Click", "History", "History_daily_chart");
                if(viewDaily.getVisibility() == View.INVISIBLE)
                {
                    viewDaily.setVisibility(View.VISIBLE);
                    viewMonthly.setVisibility(View.INVISIBLE);

                    tvDaily.setTextColor(getResources().getColor(R.color.chart_bar_on));
                    tvMonthly.setTextColor(getResources().getColor(R.color.black_alpha70));

                    layoutDailyChart.setVisibility(View.VISIBLE);
                    layoutMonthlyChart.setVisibility(View.GONE);
                }

                // Loads the month in dailyCalendar, which may have been moved earlier by the
                // arrows or by a list tap.
                requestDailyList(null);
                break;
            case R.id.layoutMonthly:
                AppContext.AnalyticsAction("Click", "History", "History_Monthly_chart");
                if(viewMonthly.getVisibility() == View.INVISIBLE)
                {
                    viewDaily.setVisibility(View.INVISIBLE);
                    viewMonthly.setVisibility(View.VISIBLE);

                    tvDaily.setTextColor(getResources().getColor(R.color.black_alpha70));
                    tvMonthly.setTextColor(getResources().getColor(R.color.chart_bar_on));

                    layoutDailyChart.setVisibility(View.GONE);
                    layoutMonthlyChart.setVisibility(View.VISIBLE);
                }

                //월간 전환
                requestMonthlyList(null);
                break;
            // Leaves selection mode: hides the checkboxes and restores the button's "select
            // delete" text.
            case R.id.tvSelectCancel:
                mAdapter.setVisibleCheckbox(false);
                tvSelectCancel.setVisibility(View.GONE);
                tvSelectDelete.setText(R.string.select_delete);
                break;
            case R.id.tvSelectDelete:
                // The button has two states, told apart by its text. The first press shows the
                // checkboxes; the second deletes the checked readings after a confirmation dialog.
                if(tvSelectDelete.getText().toString().equals(getString(R.string.select_delete)))
                {
                    mAdapter.setVisibleCheckbox(true);
                    tvSelectDelete.setText(R.string.delete);
                    tvSelectCancel.setVisibility(View.VISIBLE);

                }else{
                    // With nothing checked, a toast is shown and no request is made.
                    final List<ScaleData> deleteData = mAdapter.getDeleteDate();
                    if(deleteData.size() > 0)
                    {
                        DialogManager.showDialog(ChartActivity.this, getString(R.string.delete_weight),
                                getString(R.string.really_delete_weight),
                                getString(R.string.confirm),
                                getString(R.string.cancel), new DialogBtnClickListener() {
                                    @Override
                                    public void OnItemClick(boolean result) {
                                        DialogManager.dismissDialog();
                                        if(result)
                                        {
                                            DialogManager.showProgress(ChartActivity.this, "삭제 중...");
                                            requestDeleteList(deleteData);


                                        }
                                    }

                                    @Override
                                    public void OnCancel()
                                    {

                                    }
                                });
                    }else{
                        Toast.makeText(getApplicationContext(), getString(R.string.not_select_delete_data), Toast.LENGTH_SHORT).show();
                    }


                }
                break;
        }
    }


    /////////////////////////////////////////////// 날자 변경
    private void preDaily()
    {

        // Steps back one month with a manual year wrap. Month 0 becomes month 11 of the previous
        // year, then that month is loaded.
        int year = dailyCalendar.get(Calendar.YEAR);
        int month = dailyCalendar.get(Calendar.MONTH);
        if (month == 0)
        {
            year--;
            month = 11;
        } else
            month--;

        dailyCalendar.set(Calendar.YEAR, year);
        dailyCalendar.set(Calendar.MONTH, month);
        requestDailyList(null);
    }

    private void nextDaily()
    {
        int year = dailyCalendar.get(Calendar.YEAR);
        int month = dailyCalendar.get(Calendar.MONTH);

        // Steps forward one month. Month 11 becomes month 0 of the next year.
        if (month == 11)
        {
            month = 0;
            year++;
        } else
            month++;

        dailyCalendar.set(Calendar.YEAR, year);
        dailyCalendar.set(Calendar.MONTH, month);
        requestDailyList(null);
    }

    private void preMonthly()
    {
        // 년 -
        int year = monthlyCalendar.get(Calendar.YEAR);

        // The monthly tab steps by whole years, then loads that year.
        year--;
        monthlyCalendar.set(Calendar.YEAR, year);

        requestMonthlyList(null);
    }

    private void nextMonthly()
    {
        // 년 +
        int year = monthlyCalendar.get(Calendar.YEAR);

        year++;
        monthlyCalendar.set(Calendar.YEAR, year);

        requestMonthlyList(null);
    }


    ///////////////////////////////////// 데이터 가져오기

    // 일간 평균 달력 요청
    private void requestDailyList(String param)
    {
        // A null param means the month in dailyCalendar, in "yyyy-MM" form. getDetailDayWeight
        // passes an explicit month from a tapped reading.
        String month = param != null ? param : createDateParam();

        // Both flags are raised before either request starts. Each callback clears its own flag,
        // and the progress dialog hides only once both are clear. averageWeightInMonth below uses
        // the same month string.
        isFetchingAverage = true;
        isFetchingDailyList = true;

            DialogManager.showProgress(this, "데이터 가져오는 중...");

        CasHttpService.getInstance(getApplicationContext()).getService().weightInMonth(UserProfile.getInstance().getAccountId(), month).enqueue(new Callback<List<ScaleData>>() {
            @Override public void onResponse(Call<List<ScaleData>> call, Response<List<ScaleData>> response)
            {
                if (response.isSuccessful())
                {
                    if(response.body() != null)
                    {
                        // The list is replaced only for a non-null body. A failed or empty
                        // response leaves the previous readings in place.
                        dailyDataList = new ArrayList<>(response.body());
                        invalidateDailyList(); // 리스트 리프레쉬
                    }
                } else
                {
                    Toast.makeText(getApplicationContext(), R.string.error_message_server, Toast.LENGTH_SHORT).show();
                }

                isFetchingDailyList = false;
                if(!isFetchingAverage && !isFetchingDailyList)
                    DialogManager.hideProgress();
            }

            @Override public void onFailure(Call<List<ScaleData>> call, Throwable t)
            {
                DialogManager.hideProgress();
                Toast.makeText(getApplicationContext(), R.string.error_message_server, Toast.LENGTH_SHORT).show();

                isFetchingDailyList = false;
                if(!isFetchingAverage && !isFetchingDailyList)
                    DialogManager.hideProgress();
            }
        });

        averageWeightInMonth(month);
        tvSelectDelete.setVisibility(View.VISIBLE);
        // mAdapter is created in initLayout. The check skips the reset if a load ever starts
        // before that.
        if(mAdapter != null)
            mAdapter.resetDeleteData();
    }


    /**
     * Fetches the per-day averages for a "yyyy-MM" month and redraws the daily chart.
     * requestDailyList, deleteRefresh and requestDeleteList call it.
     */
    private void averageWeightInMonth(String month)
    {
        CasHttpService.getInstance(getApplicationContext()).getService().averageWeightInMonth(UserProfile.getInstance().getAccountId(), month).enqueue(new Callback<List<AverageScaleData>>() {
            @Override public void onResponse(Call<List<AverageScaleData>> call, Response<List<AverageScaleData>> response)
            {
                // A 204 on the first attempt retries once with the month from dailyCalendar, not
                // with the month passed in. A second 204 falls through to the success branch, where
                // reTryCnt returns to 0.
                if(response.code() == 204 && reTryCnt == 0)
                {
                    averageWeightInMonth(createDateParam());
                    reTryCnt++;

                } else if (response.isSuccessful())
                {
                    try
                    {
                        // A fresh index map is made before invalidateDailyChart rebuilds it, so
                        // positions from the previous month do not survive.
                        indexDaily = new HashMap<>();
                        // A 204 has no body: the month has no averages and the chart is emptied.
                        dailyAverageList = response.body() == null ? new ArrayList<AverageScaleData>() : new ArrayList<>(response.body());
                        invalidateDailyChart();
                    } catch (Exception e)
                    {
                        Log.d("CHART", Log.getStackTraceString(e));
                    }
                    reTryCnt = 0;
                }

                isFetchingAverage = false;
                if(!isFetchingAverage && !isFetchingDailyList)
                    DialogManager.hideProgress();
            }

            @Override public void onFailure(Call<List<AverageScaleData>> call, Throwable t)
            {
                isFetchingAverage = false;
                if(!isFetchingAverage && !isFetchingDailyList)
                    DialogManager.hideProgress();
            }
        });
    }

    /**
     * Formats dailyCalendar as "yyyy-MM". SimpleDateFormat prints the month one-based and
     * zero-padded, so Calendar.MONTH 0 gives "-01".
     */
    private String createDateParam()
    {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
        String date = sf.format(dailyCalendar.getTime());
        return date;
    }

    /**
     * 월간 평균 달력 요청
     */
    private void requestMonthlyList(String param)
    {

        DialogManager.showProgress(this, "");

        // A null param means the year in monthlyCalendar, in "yyyy" form.
        String year = param != null ? param : new SimpleDateFormat("yyyy").format(monthlyCalendar.getTime());

        DialogManager.showProgress(this, "데이터 가져오는 중...");
        CasHttpService.getInstance(getApplicationContext()).getService().weightInYear(UserProfile.getInstance().getAccountId(), year).enqueue(new Callback<List<ScaleData>>() {
            @Override public void onResponse(Call<List<ScaleData>> call, Response<List<ScaleData>> response)
            {

                // Only the readings callback closes the progress dialog. The averages request
                // below runs independently and never touches the dialog.
                if (response.isSuccessful() && response.body() != null)
                {
                    monthlyDataList = new ArrayList<>(response.body());
                    invalidateMonthlyList(); // 리스트 리프레쉬
                }
                DialogManager.hideProgress();
            }

            @Override public void onFailure(Call<List<ScaleData>> call, Throwable t)
            {
                DialogManager.hideProgress();
            }
        });

        // Same flow as the daily averages, but with no 204 retry. A non-success response is only
        // logged and leaves the previous monthly chart.
        CasHttpService.getInstance(getApplicationContext()).getService().averageWeightInYear(UserProfile.getInstance().getAccountId(), year).enqueue(new Callback<List<AverageScaleData>>() {
            @Override public void onResponse(Call<List<AverageScaleData>> call, Response<List<AverageScaleData>> response)
            {
                if (response.isSuccessful())
                {
                    try
                    {
                        indexMonthly = new HashMap<>();
                        monthlyAverageList = response.body() == null ? new ArrayList<AverageScaleData>() : new ArrayList<>(response.body());
                        invalidateMonthlyChart();
                    } catch (Exception e)
                    {
                        Log.d("CHART", Log.getStackTraceString(e));
                    }
                } else
                {
                    Log.d("CHART", response.toString());
                }
            }

            @Override public void onFailure(Call<List<AverageScaleData>> call, Throwable t)
            {
                Log.d("CHART", Log.getStackTraceString(t));
            }
        });

        // The delete button is hidden on the monthly tab; requestDailyList shows it again.
        tvSelectDelete.setVisibility(View.GONE);
    }

    /**
     * 일간 리셋
     */
    private void resetDailyChart()
    {
        // Index -1 removes any highlight before the data is cleared. fitScreen resets the zoom so
        // the next zoom starts from 1x.
        dailyChart.highlightValue(-1,-1);
        dailyChart.clear();
        dailyChart.setData(new LineData());
        dailyChart.fitScreen();
        dailyChart.invalidate();
    }

    /**
     * 월간 리셋
     */
    private void resetMonthlyChart()
    {
        monthlyChart.highlightValue(-1,-1);
        monthlyChart.clear();
        monthlyChart.setData(new LineData());
        monthlyChart.fitScreen();
        monthlyChart.invalidate();
    }


    /**
     * Debounces list taps. Any queued load is dropped and a new one is posted 500 ms later, so a
     * quick run of taps loads only the last tapped month.
     */
    private void getDetailDayWeight(String date)
    {
        if(dailyHandler.hasMessages(MSG_MONTHLY))
            dailyHandler.removeMessages(MSG_MONTHLY);
        Message m = new Message();
        m.what = MSG_MONTHLY;
        m.obj = date;
        dailyHandler.sendMessageDelayed(m, 500);
    }

    /**
     * Holds the output of getLineData: the styled data set, the x index to centre on and
     * highlight, the padded labels and the entries.
     */
    class ChartResult
    {
        LineDataSet lineDataSet;
        int maxIndex;
        ArrayList<String> xVals;
        ArrayList<Entry> yVals;

        public LineDataSet getLineDataSet()
        {
            return lineDataSet;
        }

        public int getMaxIndex()
        {
            return maxIndex;
        }

        public ArrayList<String> getxVals()
        {
            return xVals;
        }

        public ArrayList<Entry> getyVals()
        {
            return yVals;
        }

        public ChartResult(LineDataSet lineDataSet, int maxIndex, ArrayList<String> xVals, ArrayList<Entry> yVals)
        {
            this.lineDataSet = lineDataSet;
            this.maxIndex = maxIndex;
            this.xVals = xVals;
            this.yVals = yVals;
        }

        @Override public String toString()
        {
            return "ChartResult{" + "lineDataSet=" + lineDataSet + ", maxIndex=" + maxIndex + ", xVals=" + xVals + ", yVals=" + yVals + '}';
        }
    }

    /**
     * The declared order sets the ordinals that onCreate maps the intent's chartType to, so
     * reordering these constants changes which metric a caller gets.
     */
    public enum CHART_DATA_TYPE {
        CHART_DATA_TYPE_WEIGHT,
        CHART_DATA_TYPE_FAT_RATIO,
        CHART_DATA_TYPE_BODY_WATER,
        CHART_DATA_TYPE_MUSCLE_MASS,
        CHART_DATA_TYPE_BONE_WEIGHT
    }
}
