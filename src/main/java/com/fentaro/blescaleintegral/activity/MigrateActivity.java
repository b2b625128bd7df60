/*
 * Hosts a MigrateFragment in the rlayoutFragment container and closes when its back button is
 * pressed. It keeps no state of its own.
 */
package com.fentaro.blescaleintegral.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.fragment.MigrateFragment;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerFragmentActivity;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

public class MigrateActivity extends CycleControllerFragmentActivity implements View.OnClickListener{
    @DeclareView(click = "this", id = R.id.ibBack)
    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_migrate, true);
        backButton.setOnClickListener(this);

        MigrateFragment fragment = MigrateFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, so recreating the activity doesn't stack a second fragment over the
        // first.
        transaction.replace(R.id.rlayoutFragment, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only ibBack is handled, and it just finishes the activity.
        if (v.getId() == R.id.ibBack) {
            finish();
        }
    }
}
