/*
 * Checks the weight chart screen against three readings stored for a new account before each test.
 * It covers the daily tab's list and line chart per metric and month, paging into empty months,
 * and the monthly tab's averaged point per month. It also checks the marker and deleting one or
 * several readings. Screens are opened with a chart type extra and then settled, a one-second wait
 * followed by layout, because the data come through requests and a delayed fill. Rows are read
 * from the RecyclerView and chart points through entries(), so assertions compare short texts such
 * as "2:70.0 9:72.0".
 */
package com.fentaro.blescaleintegral;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentaro.blescaleintegral.activity.ChartActivity;
import com.fentaro.blescaleintegral.activity.MainActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.fentaro.blescaleintegral.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row of the list is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
public class ChartTest extends AppTest {

    private final Calendar now = Calendar.getInstance();
    /**
     * Zero-based month before now, wrapping through +11 modulo 12: January (0) gives 11, May (4)
     * gives 3.
     */
    private final int lastMonth = (now.get(Calendar.MONTH) + 11) % 12;

    /**
     * Dates the reading on the given day, monthsBack months before the current one, at hour 15.
     * Every other metric is a fixed share of the weight: for 70.0, fat 17.5, water 35.0, muscle
     * mass and BMI 23.33, bone 3.5.
     */
    private static ScaleData reading(int monthsBack, int day, double weight) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 15);
        ScaleData data = new ScaleData();
        data.setDate(c.getTime());
        data.setWeight(weight);
        data.setBodyFat(weight / 4);
        data.setBodyWater(weight / 2);
        data.setMuscleMass(weight / 3);
        data.setBoneWeight(weight / 20);
        data.setBMI(weight / 3);
        return data;
    }

    /** A new account holding readings on days 2 and 9 of this month and 20 of the last one. */
    @Before
    public void storeReadings() throws Exception {
        // register leaves the account logged in with a profile, so its account id is known for the
        // upload below.
        ProfileTest.register("me@example.com", "홍길동");
        List<ScaleData> readings = new ArrayList<>();
        readings.add(reading(0, 2, 70.0));
        readings.add(reading(0, 9, 72.0));
        readings.add(reading(1, 20, 74.0));
        // Stores the readings through the app's own HTTP service and waits for the reply, so every
        // test starts with them on the server.
        assertTrue(CasHttpService.getInstance(RuntimeEnvironment.getApplication()).getService()
                .addWeight(UserProfile.getInstance().getAccountId(), readings).execute().isSuccessful());
    }

    private ChartActivity open(int type) throws Exception {
        // chartType is an ordinal of ChartActivity.CHART_DATA_TYPE, as the fat-ratio check below
        // shows; 0 gives rows ending in kg.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
                .putExtra("nickname", "홍길동").putExtra("chartType", type);
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        settle(chart);
        return chart;
    }

    /** Waits for the screen's requests and its delayed chart fill. */
    private static void settle(ChartActivity chart) throws InterruptedException {
        // Lets one wall-clock second pass inside Screens.until, then lays the screen out so list
        // rows exist for row().
        long until = System.currentTimeMillis() + 1000;
        Screens.until(() -> System.currentTimeMillis() > until);
        Screens.layout(chart);
    }

    private static View row(ChartActivity chart, int position) {
        RecyclerView list = chart.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a row not laid out, which is why the
        // screen is configured tall.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(ChartActivity chart, int position) {
        View row = row(chart, position);
        // Value then unit, e.g. "70.0" and "kg" give "70.0kg".
        return ((TextView) row.findViewById(R.id.tvWeight)).getText() + ((TextView) row.findViewById(R.id.tvKg)).getText().toString();
    }

    private static String entries(LineChart chart) {
        StringBuilder out = new StringBuilder();
        // A chart with no data sets gives an empty string, as in a month without readings.
        if (chart.getData().getDataSets().isEmpty()) {
            return "";
        }
        for (LineDataSet set : chart.getData().getDataSets()) {
            for (Entry e : set.getYVals()) {
                // Each point is its x index and its value to one decimal: 70/3 = 23.333 gives
                // round(233.33) = 233, so "23.3"; on the daily chart x is the day of the month.
                out.append(e.getXIndex()).append(':').append(Math.round(e.getVal() * 10) / 10.0).append(' ');
            }
        }
        return out.toString().trim();
    }

    private int count(ChartActivity chart) {
        return ((RecyclerView) chart.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void theDailyTabListsAndChartsEachMetricByMonth() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home's body-fat button starts the chart screen with the fat-ratio type.
        click(main, R.id.bodyFatButton);
        Intent started = Screens.peekScreen();
        assertEquals(ChartActivity.CHART_DATA_TYPE.CHART_DATA_TYPE_FAT_RATIO.ordinal(), started.getIntExtra("chartType", -1));

        // The expected row 2 (day 2, 70 kg) and chart points for types 0 to 4, each reading()'s
        // share of 70 and 72.
        String[] rows = {"70.0kg", "17.5%", "35.0%", "23.3%", "3.5kg"};
        String[] charts = {"2:70.0 9:72.0", "2:17.5 9:18.0", "2:35.0 9:36.0", "2:23.3 9:24.0", "2:3.5 9:3.6"};
        for (int type = 0; type < 5; type++) {
            ChartActivity chart = open(type);
            // Three items: one leading item, then this month's two readings, newest first.
            assertEquals(3, count(chart));
            assertEquals(rows[type], rowText(chart, 2));
            assertEquals(charts[type], entries(chart.findViewById(R.id.dailyChart)));
        }

        ChartActivity chart = open(0);
        // The left arrow pages to last month, which holds only day 20's 74.0.
        click(chart, R.id.ibDailyLeft);
        settle(chart);
        assertEquals(2, count(chart));
        assertEquals("20:74.0", entries(chart.findViewById(R.id.dailyChart)));
        // The label is year and 1-based month joined by "-", so last month index 3 shows as 4.
        assertEquals((lastMonth + 1) + "", ((TextView) chart.findViewById(R.id.tvDailyDate)).getText().toString().split("-")[1]);
    }

    @Test
    public void aMonthWithNoReadingsShowsItsMonthNoPointsAndSaysSo() throws Exception {
        ChartActivity chart = open(0);
        TextView label = chart.findViewById(R.id.tvDailyDate);
        String thisMonth = label.getText().toString();
        // The right arrow moves to next month, where no reading exists.
        click(chart, R.id.ibDailyRight);
        settle(chart);
        assertEquals(2, count(chart));
        // The item after the leading one holds the no-data text instead of a reading.
        assertEquals("해당 기간에 데이터가 없습니다.", ((TextView) row(chart, 1).findViewById(R.id.tvDate)).getText().toString());
        Calendar next = Calendar.getInstance();
        // Counted from day 1 of this month; from December it gives January of the next year, shown
        // as year and 1.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1), label.getText().toString());
        assertEquals("", entries(chart.findViewById(R.id.dailyChart)));
        // Paging back restores this month's label and points.
        click(chart, R.id.ibDailyLeft);
        settle(chart);
        assertEquals(thisMonth, label.getText().toString());
        assertEquals("2:70.0 9:72.0", entries(chart.findViewById(R.id.dailyChart)));
    }

    @Test
    public void theMonthlyTabChartsOneEntryAMonth() throws Exception {
        ChartActivity chart = open(0);
        // The monthly tab lists the year's readings and charts one averaged point per 1-based
        // month.
        click(chart, R.id.layoutMonthly);
        settle(chart);
        LineChart monthly = chart.findViewById(R.id.monthlyChart);
        // lastMonth 11 means now is January, so last month's reading falls in the year before: two
        // readings plus the leading item, and only this month's average (70+72)/2 = 71.0 at x 1.
        if (lastMonth == 11) {
            assertEquals(3, count(chart));
            assertEquals((now.get(Calendar.MONTH) + 1) + ":71.0", entries(monthly));
        } else {
            // Otherwise all three readings count, e.g. in May the points are "4:74.0 5:71.0".
            assertEquals(4, count(chart));
            assertEquals((lastMonth + 1) + ":74.0 " + (lastMonth + 2) + ":71.0", entries(monthly));
        }
        // The right arrow moves to next year, which has no readings.
        click(chart, R.id.ibMonthlyRight);
        settle(chart);
        assertEquals(2, count(chart));
        assertEquals((now.get(Calendar.YEAR) + 1) + "", ((TextView) chart.findViewById(R.id.tvMonthlyDate)).getText().toString());
        assertEquals("", entries(monthly));
    }

    @Test
    public void theMarkerShowsTheHighlightedDay() throws Exception {
        ChartActivity chart = open(0);
        LineChart daily = chart.findViewById(R.id.dailyChart);
        // The highlight starts on day 9, the newest reading.
        assertEquals(9, daily.getHighlighted().getXIndex());
        daily.highlightValue(2, 0);
        View marker = daily.getMarkerView();
        assertEquals("70.00", ((TextView) marker.findViewById(R.id.tvWeight)).getText().toString());
        // BMI 70/3 shows with two decimals as 23.33, and the status is the bmi_23 text.
        assertEquals("23.33", ((TextView) marker.findViewById(R.id.tvBmi)).getText().toString());
        assertEquals(chart.getString(R.string.bmi_23), ((TextView) marker.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void oneReadingIsDeletedAfterConfirming() throws Exception {
        ChartActivity chart = open(0);
        // Row 1 is the newest reading, day 9's 72 kg.
        row(chart, 1).findViewById(R.id.layoutDelete).performClick();
        // Declining deletes nothing on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertEquals(3, server.account("me@example.com").weights.size());
        row(chart, 1).findViewById(R.id.layoutDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Screens.until(() -> server.account("me@example.com").weights.size() == 2);
        settle(chart);
        assertEquals(2, count(chart));
        // Confirming removes it, leaving the leading item and day 2's reading.
        assertEquals("70.0kg", rowText(chart, 1));
    }

    @Test
    public void severalReadingsAreDeletedInSelection() throws Exception {
        ChartActivity chart = open(0);
        // The first tap only enters selection mode, showing cancel.
        click(chart, R.id.tvSelectDelete);
        assertEquals(View.VISIBLE, chart.findViewById(R.id.tvSelectCancel).getVisibility());
        // A second tap with nothing selected shows a toast instead of a dialog.
        click(chart, R.id.tvSelectDelete);
        assertEquals(chart.getString(R.string.not_select_delete_data), ShadowToast.getTextOfLatestToast());
        // Cancel leaves selection mode and restores the button text.
        click(chart, R.id.tvSelectCancel);
        assertEquals(chart.getString(R.string.select_delete), ((TextView) chart.findViewById(R.id.tvSelectDelete)).getText().toString());

        Screens.layout(chart);
        // A long press on row 1 selects it; the screen is laid out again before row 2 is looked
        // up.
        row(chart, 1).performLongClick();
        Screens.layout(chart);
        // Row 2's container is tapped twice and its check box once, and the result below shows
        // both of this month's readings were deleted.
        row(chart, 2).findViewById(R.id.rlContainer).performClick();
        row(chart, 2).findViewById(R.id.rlContainer).performClick();
        row(chart, 2).findViewById(R.id.cbDelete).performClick();
        click(chart, R.id.tvSelectDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Only last month's reading is left on the server.
        Screens.until(() -> server.account("me@example.com").weights.size() == 1);
        settle(chart);
        assertEquals("해당 기간에 데이터가 없습니다.", ((TextView) row(chart, 1).findViewById(R.id.tvDate)).getText().toString());
        assertEquals("", entries(chart.findViewById(R.id.dailyChart)));
    }

    @Test
    public void aMonthlyRowOpensItsDayInTheDailyTab() throws Exception {
        ChartActivity chart = open(0);
        click(chart, R.id.layoutMonthly);
        settle(chart);
        // After the leading item the monthly list holds the year's readings newest first, so row 2
        // is day 2's.
        row(chart, 2).findViewById(R.id.rlContainer).performClick();
        settle(chart);
        // The tap switches to the daily tab with day 2 highlighted and its marker filled.
        assertEquals(View.VISIBLE, chart.findViewById(R.id.layoutDailyChart).getVisibility());
        LineChart daily = chart.findViewById(R.id.dailyChart);
        assertEquals("2:70.0 9:72.0", entries(daily));
        assertEquals(2, daily.getHighlighted().getXIndex());
        assertEquals("70.00", ((TextView) daily.getMarkerView().findViewById(R.id.tvWeight)).getText().toString());
    }
}
