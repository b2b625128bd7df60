package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Replacement for the spinner date picker library (not served by any registry here), built on
 * android.widget.DatePicker in spinner mode.
 */
public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, int theme, final OnDateSetListener callback, boolean showTitle,
                     final DatePicker datePicker) {
        super(context, theme);
        setView(datePicker);
        if (showTitle) {
            // This stub leaves the title blank, while the library's dialog shows the picked date
            // there and updates it as the spinners change.
            setTitle(" ");
        }
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    android.widget.DatePicker p = datePicker.picker;
                    p.clearFocus();
                    callback.onDateSet(datePicker, p.getYear(), p.getMonth(), p.getDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
