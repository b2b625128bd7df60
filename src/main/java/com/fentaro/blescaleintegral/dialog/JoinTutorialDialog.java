/*
 * Shows a heavily dimmed tutorial overlay from a fixed layout whose only bound control is a close
 * button. onCreate sets the dim, inflates the layout and maps the annotated views before it calls
 * initLayout. A tap on ibClose dismisses the dialog.
 */
package com.fentaro.blescaleintegral.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;

public class JoinTutorialDialog extends Dialog implements View.OnClickListener {


    // Views bound by ViewMapper

    @DeclareView(click = "this", id = R.id.ibClose)
    ImageButton ibClose;


    public JoinTutorialDialog(Activity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // A dim amount of 0.9 darkens the screen behind the dialog more than the 0.6 used by the
        // other dialogs.
        lp.dimAmount = (float) 0.9;



        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_join_tutorial);
        ViewMapper.mapLayout(this, getWindow().getDecorView());

        initLayout();
    }


    private void initLayout() {

    }

    @Override
    public void onClick(View v) {

        // Only the close button's id is handled, and clicks from any other view are ignored.
        if (v.getId() == R.id.ibClose) {
            dismiss();
        }

    }
}
