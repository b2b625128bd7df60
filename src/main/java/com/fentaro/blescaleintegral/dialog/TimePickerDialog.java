/*
 * Lets the user pick an hour and minute in a dimmed, themed dialog and reports the choice through
 * TimePickerListener. onCreate inflates the layout and maps the annotated views before initLayout
 * sets the fonts, the fixed title and the button labels. Either button first calls onResult, with
 * false and 0 for cancel or with true and a timestamp for save, and then dismisses the dialog,
 * which also happens when no listener is set.
 */
package com.fentaro.blescaleintegral.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.listener.TimePickerListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;

import java.util.Calendar;

public class TimePickerDialog extends Dialog implements View.OnClickListener {

    @DeclareView(id = R.id.timePicker)
    TimePicker timePicker;

    // Views bound by ViewMapper
    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;

    @DeclareView(click = "this", id = R.id.btnNegative)
    Button btnNegative;
    @DeclareView(click = "this", id = R.id.btnPositive)
    Button btnPositive;
    private Activity mActivity;
    private TimePickerListener dialogBtnClickListener;

    public TimePickerDialog(Activity context, TimePickerListener dialogBtnClickListener) {
        // Uses the app's TimePickerTheme instead of the translucent system theme that the other
        // dialogs use.
        super(context, R.style.TimePickerTheme);

        this.mActivity = context;
        this.dialogBtnClickListener = dialogBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = (float) 0.6;
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_time_picker);
        ViewMapper.mapLayout(this, getWindow().getDecorView());

        initLayout();
    }

    private void initLayout() {
        tvTitle.setTypeface(AppContext.getFont(Constants.FONT_BOLD));
        btnNegative.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        btnPositive.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

        tvTitle.setText(mActivity.getString(R.string.alarm_time));

        btnNegative.setText(mActivity.getString(R.string.cancel));
        btnPositive.setText(mActivity.getString(R.string.save));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNegative: {
                if (dialogBtnClickListener != null)
                    dialogBtnClickListener.onResult(false, 0L);
                this.dismiss();
                break;
            }
            case R.id.btnPositive: {


                if (dialogBtnClickListener != null) {
                    // Today's date with the picked hour and minute, seconds cleared
                    Calendar curTime = Calendar.getInstance();
                    // getCurrentHour is 0 to 23, which matches HOUR_OF_DAY. The date stays today's
                    // even when the chosen time has already passed: at 15:42:10.500, picking 07:30
                    // gives today at 07:30:00.000, which is in the past.
                    curTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    curTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    curTime.set(Calendar.SECOND, 0);
                    curTime.set(Calendar.MILLISECOND, 0);


                    // The result is the epoch milliseconds for that wall-clock time in the
                    // device's default time zone, the zone that Calendar.getInstance uses.
                    long time = curTime.getTimeInMillis();

                    dialogBtnClickListener.onResult(true, time);
                }

                // Dismissal happens after the listener returns, so the picker is still on screen
                // while onResult runs.
                this.dismiss();

                break;
            }
        }

    }
}
