/*
 * Feeds a RecyclerView with a summary header followed by one row per ScaleData reading, which
 * setData sorts newest first. Position 0 always binds the header. The header shows the min, the
 * max and their difference stored by setMinMax, and animates two mini progress bars. Every later
 * position maps to the mData entry at that position minus one. The chart type picks which
 * measurement and unit each row shows. isDaily switches rows between a deletable list (delete
 * button, optional checkboxes whose ticks collect in deleteData) and a list with arrows whose taps
 * go through OnItemClick.
 */
package com.fentaro.blescaleintegral.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.activity.ChartActivity;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.custom.ProgressBarAnimation;
import com.fentaro.blescaleintegral.listener.CustomItemClickListener;
import com.fentaro.blescaleintegral.view.NumberedTextView;
import com.fentaro.blescaleintegral.view.RoundProgressBarMini;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;
import com.ixtevio.model.ScaleData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ChartListAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates the header layout
     * for TYPE_HEADER and the row layout for any other value.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 3;

    /**
     * Readings shown below the header. A null list shows one fixed message row, and an empty list
     * shows a different message row. setData sorts the list it is given in place, so the caller's
     * own list is reordered as well.
     */
    private List<ScaleData> mData;
    private Activity mActivity;
    private boolean firstDraw = false;
    private CustomItemClickListener customItemClickListener;
    /**
     * Header statistics set through setMinMax; both start at 0, and the header only animates and
     * sets its numbers once either one is above 0.
     */
    private double min, max = 0;
    /**
     * True for the list whose rows show a delete button and can show checkboxes; false for the
     * list whose rows show an arrow and report taps through OnItemClick.
     */
    private boolean isDaily = true;
    /**
     * Selection mode. It only has an effect when isDaily is true: it shows each row's checkbox and
     * makes row taps toggle it. Whatever isDaily is, it also stops long presses from reaching the
     * listener.
     */
    private boolean visibleCheckbox = false;
    private ChartActivity.CHART_DATA_TYPE mChartType = ChartActivity.CHART_DATA_TYPE.CHART_DATA_TYPE_WEIGHT;
    /**
     * Readings ticked for deletion, in the order they were ticked. It is replaced by a new empty
     * list when selection mode is turned off or resetDeleteData runs.
     */
    private List<ScaleData> deleteData;

    public ChartListAdapater(Activity activity,CustomItemClickListener customItemClickListener){
        mActivity = activity;
        this.customItemClickListener = customItemClickListener;
        deleteData = new ArrayList<ScaleData>();
    }

    public void setChartType(ChartActivity.CHART_DATA_TYPE mChartType) {
        this.mChartType = mChartType;
    }

    /**
     * Sorts by date descending: compareTo gives ascending order and the sign is flipped, so a
     * reading from today sorts before one from yesterday. A null element compares equal to
     * anything. Nothing is redrawn here; the view updates only once the adapter is notified.
     */
    public void setData(List<ScaleData> data,boolean isDaily){
        mData = data;
        this.isDaily = isDaily;
        Collections.sort(mData, new Comparator<ScaleData>() {
            @Override
            public int compare(ScaleData lhs, ScaleData rhs) {
                if(lhs == null || rhs == null) {
                    return 0;
                }

                int result = lhs.getDate().compareTo(rhs.getDate());
                if(result == 0) {
                    return 0;
                }
                return -result;
            }
        });
    }

    public List<ScaleData> getData(){
        return mData;
    }

    @Override
    public int getItemCount() {

        if(mData == null || mData.size() == 0) {
            return 2;
        }
        // for header
        return mData.size() + 1;
    }

    /**
     * Holder for a reading row. It is static because it reads nothing from the adapter instance,
     * and its fonts are applied once when it is created rather than on every bind.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rlContainer;
        private TextView tvWeight;
        private TextView tvDate;
        private TextView tvKg;
        private ImageView ivArrow;
        private LinearLayout layoutDelete;
        private CheckBox cbDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            rlContainer = (RelativeLayout)itemView.findViewById(R.id.rlContainer);
            tvWeight = (TextView)itemView.findViewById(R.id.tvWeight);
            tvDate = (TextView)itemView.findViewById(R.id.tvDate);
            tvKg = (TextView)itemView.findViewById(R.id.tvKg);
            ivArrow = (ImageView)itemView.findViewById(R.id.ivArrow);
            layoutDelete = (LinearLayout)itemView.findViewById(R.id.layoutDelete);
            cbDelete = (CheckBox)itemView.findViewById(R.id.cbDelete);


            tvWeight.setTypeface(AppContext.getFont(Constants.FONT_LIGHT));
            tvDate.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
            tvKg.setTypeface(AppContext.getFont(Constants.FONT_ITALIC));
        }
    }

    /**
     * Holder for the header row. It is an inner class because its constructor reads colors through
     * the adapter's mActivity, so it can only be created from an adapter instance.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlayoutMax;
        public RoundProgressBarMini progressBar;
        public RoundProgressBarMini progressBarMin;
        public RoundProgressBarMini progressBarMax;
        public TextView tvMax;
        public TextView tvDev;
        public TextView tvKg;
        public NumberedTextView numberedTextviewMin;
        public NumberedTextView numberedTextviewMax;
        public NumberedTextView numberedTextview;
        public RelativeLayout rlayoutMin;
        public TextView tvMin;
        public RelativeLayout rlayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            ViewMapper.mapLayout(this, itemView);

            rlayoutMax = (RelativeLayout)itemView.findViewById(R.id.rlayoutMax);
            progressBar = (RoundProgressBarMini)itemView.findViewById(R.id.progressBar);
            progressBarMin = (RoundProgressBarMini)itemView.findViewById(R.id.progressBarMin);
            progressBarMax = (RoundProgressBarMini)itemView.findViewById(R.id.progressBarMax);
            tvMax = (TextView)itemView.findViewById(R.id.tvMax);
            tvDev = (TextView)itemView.findViewById(R.id.tvDev);
            tvKg = (TextView)itemView.findViewById(R.id.tvKg);
            numberedTextviewMin = (NumberedTextView)itemView.findViewById(R.id.numberedTextviewMin);
            numberedTextviewMax = (NumberedTextView)itemView.findViewById(R.id.numberedTextviewMax);
            numberedTextview = (NumberedTextView)itemView.findViewById(R.id.numberedTextview);
            rlayoutMin = (RelativeLayout)itemView.findViewById(R.id.rlayoutMin);
            tvMin = (TextView)itemView.findViewById(R.id.tvMin);
            rlayout = (RelativeLayout)itemView.findViewById(R.id.rlayout);

            numberedTextviewMin.setTypeface(AppContext.getFont(Constants.FONT_LIGHT));
            numberedTextviewMax.setTypeface(AppContext.getFont(Constants.FONT_LIGHT));
            numberedTextview.setTypeface(AppContext.getFont(Constants.FONT_LIGHT));
            tvMin.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
            tvMax.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
            tvDev.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
            tvKg.setTypeface(AppContext.getFont(Constants.FONT_ITALIC));


            // Only the min and max bars are recolored here; the middle progressBar keeps the
            // colors it was inflated with.
            progressBarMin.setLineColor(mActivity.getResources().getColor(R.color.progress_min_line));
            progressBarMin.setDotColor(mActivity.getResources().getColor(R.color.progress_min_dot));
            progressBarMax.setLineColor(mActivity.getResources().getColor(R.color.progress_max_line));
            progressBarMax.setDotColor(mActivity.getResources().getColor(R.color.progress_max_dot));
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chart_list_header, parent, false);
            vh = new HeaderViewHolder(v);
            return vh;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chart_list, parent, false);
        vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so the message row shown for a missing or empty list is
        // an item row.
        if(isPositionHeader(position)) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {
        // Filled only by item rows, with the formatted timestamp.
        String date = null;
        final int itemType = getItemViewType(index);

        if(itemType == TYPE_HEADER) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            try {
                // The unit label follows the chart type: kg for weight and bone weight, % for body
                // water, fat ratio and muscle mass; any other type leaves the label as it was.
                switch (mChartType)
                {
                    case CHART_DATA_TYPE_BONE_WEIGHT:
                        headerHolder.tvKg.setText("kg");
                        break;
                    case CHART_DATA_TYPE_WEIGHT:
                        headerHolder.tvKg.setText("kg");
                        break;
                    case CHART_DATA_TYPE_BODY_WATER:
                        headerHolder.tvKg.setText("%");
                        break;
                    case CHART_DATA_TYPE_FAT_RATIO:
                        headerHolder.tvKg.setText("%");
                        break;
                    case CHART_DATA_TYPE_MUSCLE_MASS:
                        headerHolder.tvKg.setText("%");
                        break;
                    default:
                        break;
                }
                firstDraw = true;
                if(firstDraw){
                    // Spread between the two extremes; for example, min 60.2 and max 63.5 give
                    // 3.3, and abs keeps the result positive if the two were passed in swapped.
                    double deviation = Math.abs(min-max);
                    ProgressBarAnimation progressBarMinAnimation = new ProgressBarAnimation(headerHolder.progressBarMin, 0, 90);
                    progressBarMinAnimation.setDuration(500);

                    ProgressBarAnimation progressBarMaxAnimation = new ProgressBarAnimation(headerHolder.progressBarMax, 0, 90);
                    progressBarMaxAnimation.setDuration(500);

                    // The min panel slides left and the max panel slides right by 120 dp converted
                    // to pixels, overshooting at the end. Fill-after keeps both at their slid-out
                    // positions after the 300 ms run.
                    int offset = AppContext.dp2px(120F);
                    TranslateAnimation minTranslateAnim = new TranslateAnimation(0, -offset, 0, 0);
                    minTranslateAnim.setInterpolator(new OvershootInterpolator());
                    minTranslateAnim.setDuration(300);
                    minTranslateAnim.setFillAfter(true);
                    minTranslateAnim.setFillBefore(true);
                    minTranslateAnim.setFillEnabled(true);

                    TranslateAnimation maxTranslateAnim = new TranslateAnimation(0, offset, 0, 0);
                    maxTranslateAnim.setInterpolator(new OvershootInterpolator());
                    maxTranslateAnim.setDuration(300);
                    maxTranslateAnim.setFillAfter(true);
                    maxTranslateAnim.setFillBefore(true);
                    maxTranslateAnim.setFillEnabled(true);

                    TranslateAnimation defTranslateAnim = new TranslateAnimation(0, 0, -(offset*1.5f), 0);
                    defTranslateAnim.setInterpolator(new OvershootInterpolator());
                    defTranslateAnim.setDuration(300);
                    defTranslateAnim.setFillAfter(true);
                    defTranslateAnim.setFillBefore(true);
                    defTranslateAnim.setFillEnabled(true);
                    // With both values at 0 nothing animates and the three numbers are left
                    // untouched.
                    if(min > 0 || max > 0) {
                        firstDraw = false;
                        headerHolder.progressBarMin.startAnimation(progressBarMinAnimation);
                        headerHolder.rlayoutMin.startAnimation(minTranslateAnim);

                        headerHolder.progressBarMax.startAnimation(progressBarMaxAnimation);
                        headerHolder.rlayoutMax.startAnimation(maxTranslateAnim);

                        headerHolder.rlayout.setVisibility(View.VISIBLE);
                        headerHolder.numberedTextviewMin.setNumber(min);
                        headerHolder.numberedTextviewMax.setNumber(max);
                        headerHolder.numberedTextview.setNumber(deviation);
                    }
                } else {
                    double deviation = Math.abs(min-max);
                    headerHolder.numberedTextviewMin.setNumber(min);
                    headerHolder.numberedTextviewMax.setNumber(max);
                    headerHolder.numberedTextview.setNumber(deviation);
                    if(min > 0 || max > 0) {
                        ProgressBarAnimation progressBarMinAnimation = new ProgressBarAnimation(headerHolder.progressBarMin, 0, 90);
                        progressBarMinAnimation.setDuration(500);
                        progressBarMinAnimation.setFillAfter(true);
                        headerHolder.progressBarMin.startAnimation(progressBarMinAnimation);
                        ProgressBarAnimation progressBarMaxAnimation = new ProgressBarAnimation(headerHolder.progressBarMax, 0, 90);
                        progressBarMaxAnimation.setDuration(500);
                        progressBarMaxAnimation.setFillAfter(true);
                        headerHolder.progressBarMax.startAnimation(progressBarMaxAnimation);
                    }
                }
                // An empty list forces all three numbers to 0 after the branches above, overriding
                // any min and max that are still stored.
                if(mData.size() == 0) {
                    headerHolder.numberedTextviewMin.setNumber(0);
                    headerHolder.numberedTextviewMax.setNumber(0);
                    headerHolder.numberedTextview.setNumber(0);
                }
            } catch(Exception e){}
        }  else {
            final ViewHolder vHolder = (ViewHolder) holder;
            // Item holders are kept out of recycling, so RecyclerView won't reuse this row's views
            // for another position while its click listeners still point at this row's reading.
            vHolder.setIsRecyclable(false);
            // A null list gets one fixed message row with no unit, arrow or delete button.
            if(mData == null) {
                // for info
                vHolder.tvDate.setText("서버에서 데이터를 가져오는 중입니다.");
                vHolder.tvKg.setText("");
                vHolder.ivArrow.setVisibility(View.GONE);
                vHolder.layoutDelete.setVisibility(View.INVISIBLE);
                return;
            } else if(mData.size() == 0) {
                // An empty list gets a different fixed message, and the value text is cleared as
                // well.
                vHolder.tvDate.setText(String.format("해당 기간에 데이터가 없습니다."));
                vHolder.tvKg.setText("");
                vHolder.tvWeight.setText("");
                vHolder.ivArrow.setVisibility(View.GONE);
                vHolder.layoutDelete.setVisibility(View.INVISIBLE);
                return;
            }

            // this is special(header position)
            final ScaleData data = mData.get(index-1);
            // Each chart type shows a different ScaleData field, formatted by %.1f to one decimal
            // (72.46 shows as 72.5), together with its unit.
            switch (mChartType)
            {
                case CHART_DATA_TYPE_BONE_WEIGHT:
                    vHolder.tvWeight.setText(String.format("%.1f",data.getBoneWeight()));
                    vHolder.tvKg.setText("kg");
                    break;
                case CHART_DATA_TYPE_WEIGHT:
                    vHolder.tvWeight.setText(String.format("%.1f",data.getWeight()));
                    vHolder.tvKg.setText("kg");
                    break;
                case CHART_DATA_TYPE_BODY_WATER:
                    vHolder.tvWeight.setText(String.format("%.1f",data.getBodyWater()));
                    vHolder.tvKg.setText("%");
                    break;
                case CHART_DATA_TYPE_FAT_RATIO:
                    vHolder.tvWeight.setText(String.format("%.1f",data.getBodyFat()));
                    vHolder.tvKg.setText("%");
                    break;
                case CHART_DATA_TYPE_MUSCLE_MASS:
                    vHolder.tvWeight.setText(String.format("%.1f",data.getMuscleMass()));
                    vHolder.tvKg.setText("%");
                    break;
                default:
                    break;
            }

            try {
                // MONTH is zero-based, hence the +1. Calendar.HOUR runs from 0 to 11, so 12:30 PM
                // comes back as hour 0 with AM_PM set to PM, and this branch prints that as 12.
                // The AM/PM word comes from string resources; the other date parts are fixed
                // literals.
                if(isDaily == true) {
                    Date _date = data.getDate();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(_date);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DATE);
                    int am_pm = cal.get(Calendar.AM_PM);     //AM:0/PM:1
                    int hour = cal.get(Calendar.HOUR);       //오전 오후로 표시
                    int min = cal.get(Calendar.MINUTE);
                    date = year + "년 " + (month + 1) + "월 " + day + "일 "
                            + ((am_pm == Calendar.AM) ? mActivity.getString(R.string.am) : mActivity.getString(R.string.pm)) + " "
                            + (am_pm == Calendar.PM && hour == 0 ? "12" : hour) + "시 " + min + "분";
                    vHolder.ivArrow.setVisibility(View.GONE);
                    vHolder.layoutDelete.setVisibility(View.VISIBLE);
                    // The delete button reports the reading's index in mData (adapter position
                    // minus one), not the adapter position.
                    vHolder.layoutDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (customItemClickListener != null) {
                                customItemClickListener.OnDeleteClick(index - 1);
                            }
                        }
                    });
                } else {
                    // Rows in this branch show the arrow and hide the delete button, and the hour
                    // is printed exactly as Calendar.HOUR returns it.
                    Date _date = data.getDate();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(_date);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DATE);
                    int am_pm = cal.get(Calendar.AM_PM);     //AM:0/PM:1
                    int hour = cal.get(Calendar.HOUR);       //오전 오후로 표시
                    int min = cal.get(Calendar.MINUTE);
                    date = year + "년 " + (month + 1) + "월 " + day + "일 "
                            + ((am_pm == Calendar.AM) ? mActivity.getString(R.string.am) : mActivity.getString(R.string.pm)) + " "
                            + hour + "시 " + min + "분";
                    vHolder.ivArrow.setVisibility(View.VISIBLE);
                    vHolder.layoutDelete.setVisibility(View.GONE);
                }
                vHolder.tvDate.setText(date);

            } catch(Exception e){}

            // Outside selection mode every daily bind clears the reading's checked flag.
            // setVisibleCheckbox(false) rebinds all rows, so it unticks them all; deleteData is
            // replaced there separately.
            if (isDaily == true && visibleCheckbox == false) {
                data.setChecked(false);
            }

            // The checkbox shows only in daily selection mode, and its state is restored from the
            // reading so that a rebind keeps existing ticks.
            vHolder.cbDelete.setVisibility(isDaily == true && visibleCheckbox == true ? View.VISIBLE : View.GONE);
            vHolder.cbDelete.setChecked(data.isChecked());

            // In the non-daily list a row tap reports the reading's index. In daily selection mode
            // it toggles the checkbox and copies the result into the reading and deleteData. In
            // daily mode without checkboxes a tap does nothing.
            vHolder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customItemClickListener != null && isDaily == false) {
                        customItemClickListener.OnItemClick(index - 1);
                    } else if (isDaily == true && visibleCheckbox == true) {
                        vHolder.cbDelete.setChecked(!vHolder.cbDelete.isChecked());
                        data.setChecked(vHolder.cbDelete.isChecked());
                        deleteCheckEvent(data, vHolder.cbDelete.isChecked());
                    }
                }
            });

            // The long press reaches OnItemLongPress only while checkboxes are hidden, and returns
            // true to consume the gesture. In selection mode it returns false, so the press is not
            // consumed.
            vHolder.rlContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (visibleCheckbox == false) {
                        customItemClickListener.OnItemLongPress(index-1);
                        return true;
                    }

                    return false;
                }
            });

            // Records the new checkbox state the same way a row tap does.
            vHolder.cbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap has already toggled the checkbox.
                    if (isDaily == true && visibleCheckbox == true) {
                        data.setChecked(vHolder.cbDelete.isChecked());
                        deleteCheckEvent(data, vHolder.cbDelete.isChecked());
                    }
                }
            });
        }
    }

    /**
     * Adds the reading on a tick and removes one equal entry on an untick. The callers above
     * update ScaleData's checked flag alongside it.
     */
    public void deleteCheckEvent(ScaleData data, boolean isChecked) {
        if (isChecked == true) {
            deleteData.add(data);
        } else {
            deleteData.remove(data);
        }
    }

    /**
     * Stores the header's extremes and sets firstDraw. The header shows them only the next time it
     * is bound, so nothing changes on screen until the adapter is notified.
     */
    public void setMinMax(double min, double max){
         firstDraw = true;
        this.min = min;
        this.max = max;
    }

    /**
     * Turning selection off replaces the ticked list instead of clearing it, so a list obtained
     * earlier from getDeleteDate keeps its contents. The full rebind that follows then shows or
     * hides every checkbox.
     */
    public void setVisibleCheckbox(boolean isVisible) {
        visibleCheckbox = isVisible;

        if (visibleCheckbox == false) {

            deleteData = new ArrayList<ScaleData>();
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; later ticks and unticks change it until the list is
     * replaced.
     */
    public List<ScaleData> getDeleteDate() {
        return deleteData;
    }

    /**
     * Replaces the list rather than clearing it, so a list returned earlier by getDeleteDate stays
     * unchanged.
     */
    public void resetDeleteData() {
        deleteData = new ArrayList<ScaleData>();
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
