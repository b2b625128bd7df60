/*
 * Callback for a click, handed the View that was clicked.
 */
package com.fentaro.blescaleintegral.listener;

import android.view.View;

public interface CustomClickListener {
    void OnItemClick(View v);
}
