package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Replacement for the spinner date picker library (not served by any registry here), built on
 * android.widget.DatePicker in spinner mode.
 */
public class DatePicker extends FrameLayout {

    final android.widget.DatePicker picker;

    public DatePicker(Context context) {
        super(context);
        picker = new android.widget.DatePicker(context);
        picker.setCalendarViewShown(false);
        addView(picker);
    }
}
