/*
 * Time picker result: whether confirmed, and time in milliseconds.
 */
package com.fentaro.blescaleintegral.listener;

public interface TimePickerListener {
    void onResult(boolean isConfirm, long timeMillis);
}
