/*
 * Chart marker popup that shows the highlighted point's value together with the BMI and BMI status
 * of the matching averaged scale record. setData must run before the marker is shown. It stores
 * the records, a map from chart x index to record position and the data type, and it sets the
 * label and unit text. refreshContent then turns the highlighted x index into a record position
 * through that map. getXOffset and getYOffset place the popup centred above the point.
 */
package com.fentaro.blescaleintegral.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.activity.ChartActivity;
import com.fentaro.blescaleintegral.common.Constants;
import com.ixtevio.model.AverageScaleData;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lint check is suppressed because the class has no (Context, AttributeSet) constructor for
 * inflation from XML.
 */
@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private TextView tvWeight;
    private TextView tvBmi;
    private TextView tvStatus, tvWeightPre, tvBmiPre, tvKg;
    ChartActivity.CHART_DATA_TYPE chartDataType;
    private ArrayList<AverageScaleData> weights;
    /**
     * Keys are chart x indexes and values are positions in weights; refreshContent unboxes the
     * value, so a missing key throws and is caught there.
     */
    private HashMap<Integer, Integer> index;
    private Context context;

    /**
     * The inflated layoutResource must contain all six ids looked up here, or a setTypeface call
     * fails on a null view.
     */
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        tvWeight = (TextView) findViewById(R.id.tvWeight);
        tvBmi = (TextView) findViewById(R.id.tvBmi);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvWeightPre = (TextView) findViewById(R.id.tvWeightPre);
        tvBmiPre = (TextView) findViewById(R.id.tvBmiPre);
        tvKg = (TextView) findViewById(R.id.tvKg);
        tvWeight.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvBmi.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvWeightPre.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvStatus.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvBmiPre.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvKg.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
    }

    /**
     * The unit is Kg for weight and bone weight and % for the three ratio types; a type outside
     * these five cases keeps the previous label and unit.
     */
    public void setData(ArrayList<AverageScaleData> weights, HashMap<Integer, Integer> index, ChartActivity.CHART_DATA_TYPE chartDataType) {
        this.weights = weights;
        this.index = index;
        this.chartDataType = chartDataType;
        switch (chartDataType) {
            case CHART_DATA_TYPE_WEIGHT:
                tvWeightPre.setText(R.string.weight);
                tvKg.setText("Kg");
                break;
            case CHART_DATA_TYPE_FAT_RATIO:
                tvWeightPre.setText(R.string.body_fat);
                tvKg.setText("%");
                break;
            case CHART_DATA_TYPE_BODY_WATER:
                tvWeightPre.setText(R.string.body_water);
                tvKg.setText("%");
                break;
            case CHART_DATA_TYPE_MUSCLE_MASS:
                tvWeightPre.setText(R.string.muscle_mass);
                tvKg.setText("%");
                break;
            case CHART_DATA_TYPE_BONE_WEIGHT:
                tvWeightPre.setText(R.string.bone_weight);
                tvKg.setText("Kg");
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // A failure, such as a null index map before setData or an x index missing from the map,
        // is logged and the remaining view updates are skipped.
        try {
            float w = e.getVal();
            int in = highlight.getXIndex();
            int pos = index.get(in);
            // BMI views change only when the mapped position lies inside the list; with 3 records
            // and pos 3, the BMI and status keep their previous text.
            if (weights != null && weights.size() > 0 && pos < weights.size()) {
                double bmi = weights.get(pos).getAverageBMI();
                String bmi_value = AppContext.getBMIStatus(context, bmi);
                tvBmi.setText(String.format("%.2f", bmi));
                tvStatus.setText(bmi_value);
            }
            // The entry's own value is shown with two decimals for every data type, so 72.456
            // appears as 72.46.
            tvWeight.setText(String.format("%.2f", w));
        } catch (Exception err) {
            Log.d("Marker", Log.getStackTraceString(err));
        }
    }

    @Override
    public int getXOffset() {
        // Shifts the marker left by half its width so it is centred on the point; a 200 px wide
        // marker returns -100.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // A negative value raises the marker by its full height so its bottom edge meets the
        // point, and the added AppContext.dp2px(6) lowers it again by that amount.
        return -getHeight() + AppContext.dp2px(6);
    }

}
