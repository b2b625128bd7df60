package com.fentaro.blescaleintegral.lifecycle;

import android.support.v4.app.FragmentActivity;

import com.fentaro.blescaleintegral.viewmapper.ViewMapper;

/**
 * Base screen whose setContentView(layout, true) inflates the layout and binds the subclass's
 * @DeclareView fields and click="this" listeners through ViewMapper.
 */
public abstract class CycleControllerFragmentActivity extends FragmentActivity {

    public void setContentView(int layoutResID, boolean bindViews) {
        if (bindViews) {
            setContentView(ViewMapper.inflatelayout(this, this, layoutResID));
        } else {
            setContentView(layoutResID);
        }
    }
}
