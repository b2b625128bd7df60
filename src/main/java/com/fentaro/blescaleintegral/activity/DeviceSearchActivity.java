/*
 * Plain AppCompatActivity that only inflates the device-search layout, without the
 * CycleControllerActivity base or custom transitions used by the other screens.
 */
package com.fentaro.blescaleintegral.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fentaro.blescaleintegral.R;

public class DeviceSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);
    }
}
