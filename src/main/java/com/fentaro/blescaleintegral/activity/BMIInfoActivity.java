/*
 * Shows a fixed BMI reference sheet: a title, two messages and five rows, each pairing a BMI range
 * with its status. The screen slides up from the bottom on open and back down on close. initLayout
 * only sets fonts, and the close button is the only thing that responds to a tap. A page view is
 * sent to analytics on every resume.
 */
package com.fentaro.blescaleintegral.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

public class BMIInfoActivity extends CycleControllerActivity
        implements View.OnClickListener {

    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;

    @DeclareView(id = R.id.tvMessage1)
    TextView tvMessage1;

    @DeclareView(id = R.id.tvMessage2)
    TextView tvMessage2;

    @DeclareView(id = R.id.tvBmi1)
    TextView tvBmi1;

    @DeclareView(id = R.id.tvBmi2)
    TextView tvBmi2;

    @DeclareView(id = R.id.tvBmi3)
    TextView tvBmi3;

    @DeclareView(id = R.id.tvBmi4)
    TextView tvBmi4;

    @DeclareView(id = R.id.tvBmi5)
    TextView tvBmi5;

    @DeclareView(id = R.id.tvBmiStatus1)
    TextView tvBmiStatus1;

    @DeclareView(id = R.id.tvBmiStatus2)
    TextView tvBmiStatus2;

    @DeclareView(id = R.id.tvBmiStatus3)
    TextView tvBmiStatus3;

    @DeclareView(id = R.id.tvBmiStatus4)
    TextView tvBmiStatus4;

    @DeclareView(id = R.id.tvBmiStatus5)
    TextView tvBmiStatus5;

    /**
     * click = "this" routes this button's taps to onClick below.
     */
    @DeclareView(click = "this", id = R.id.ibClose)
    ImageButton ibClose;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21. For the colour to show, the window has to
        // draw the system bar background and the translucent-status flag has to be cleared, so
        // both flag calls come before it.
        if(AppContext.Lollipop()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.main_bmi_info_back));
        }

        // Called in onCreate so that the slide-up animation replaces the default enter transition;
        // 0 leaves the previous screen's animation unchanged.
        overridePendingTransition(R.anim.appear_from_down, 0);
        setContentView(R.layout.activity_bmiinfo, true);

        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent from onResume rather than onCreate, so returning to this screen from another one
        // also counts as a view.
        AppContext.AnalyticsAction("Page", "Scale", "Scale_BMI");
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide-down exit animation replaces the default one.
        overridePendingTransition(0, R.anim.disappear_to_down);
    }

    private void initLayout(){
        Typeface bold = AppContext.getFont(Constants.FONT_BOLD);
        Typeface light = AppContext.getFont(Constants.FONT_LIGHT);
        Typeface regular = AppContext.getFont(Constants.FONT_REGULAR);

        tvTitle.setTypeface(bold);
        tvMessage1.setTypeface(regular);
        tvMessage2.setTypeface(regular);

        // Each range value uses the light font and its status text uses the regular one.
        tvBmi1.setTypeface(light);
        tvBmiStatus1.setTypeface(regular);
        tvBmi2.setTypeface(light);
        tvBmiStatus2.setTypeface(regular);
        tvBmi3.setTypeface(light);
        tvBmiStatus3.setTypeface(regular);
        tvBmi4.setTypeface(light);
        tvBmiStatus4.setTypeface(regular);
        tvBmi5.setTypeface(light);
        tvBmiStatus5.setTypeface(regular);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled; any other id falls through to default and does
        // nothing.
        switch(view.getId()) {
            case R.id.ibClose:
                finish();
                break;
            default:
                break;
        }
    }
}
