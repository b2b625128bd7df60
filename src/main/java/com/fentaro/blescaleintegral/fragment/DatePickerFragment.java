/*
 * Lets the user pick a date, starting from a "yyyy-MM-dd" string passed as the "date" argument,
 * and hands the chosen year, month and day to a DatePickerListener. onCreate reads the argument.
 * onCreateDialog turns it into a Calendar and builds a DatePickerDialog with this fragment as its
 * callback, and onDateSet forwards the result.
 */
package com.fentaro.blescaleintegral.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.transfer.BundleField;
import com.fentaro.blescaleintegral.transfer.BundleMapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String PARAM_DATE = "date";

    @BundleField
    public String date;

    public interface DatePickerListener {
        void onDateSet(DatePicker view, int year, int month, int day);
    }

    private DatePickerListener datePickerListener;

    /**
     * Must be set on each instance; without a listener, onDateSet only logs the choice.
     */
    public void setDatePickerListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    public DatePickerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            date = getArguments().getString(PARAM_DATE);
        }

        Log.d("OnCreate", toString() + "[" + date + "]");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Runs before date is read below, so anything it sets on the @BundleField date takes the
        // place of the value from onCreate.
        BundleMapper.fromBundle(this, savedInstanceState);

        // defaultValues
        Calendar calendar = Calendar.getInstance();
        // A null or unparsable date leaves calendar at the current time, so the picker opens on
        // today.
        if (date != null) {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date tmp = sdf.parse(date);
                calendar.setTimeInMillis(tmp.getTime());
            }catch (Exception e){
                Log.d("DatePicker",Log.getStackTraceString(e));
            }
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects: a March date gives 2.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Lollipop and newer use the AlertDialogTheme style; older versions use the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DatePickerDialog dialog  = new DatePickerDialog(getActivity(), R.style.AlertDialogTheme, this, year, month, day);

             dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                 @Override
                 public void onShow(DialogInterface dialog) {
                 }
             });

            return dialog;
        } else {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                }
            });

            return dialog;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("DatePicker","선택 : " + year + " " + monthOfYear + " " + dayOfMonth);
        if (datePickerListener != null) {
            datePickerListener.onDateSet(view, year, monthOfYear, dayOfMonth);
        }
    }
}
