/*
 * Shows a dimmed, translucent alert with one or two buttons, whose title, message and button
 * labels are fixed when it is constructed. onCreate inflates the layout and lets ViewMapper fill
 * the annotated view fields from the decor view, and then initLayout styles and fills those
 * fields, so initLayout must stay after mapLayout. A button tap reports true or false to the
 * listener but does not close the dialog. Every dismiss, whoever calls it, ends with OnCancel.
 */
package com.fentaro.blescaleintegral.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;

public class DefaultCommonDialog  extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private DialogBtnClickListener dialogBtnClickListener;
    // Data
    private String title = "";
    private String message = "";
    private String positive = "";
    private String negative = "";


    // Views bound by ViewMapper
    @DeclareView(id = R.id.tvMessage)
    TextView tvMessage;
    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;

    @DeclareView(click = "this", id = R.id.btnNegative)
    Button btnNegative;
    @DeclareView(click = "this", id = R.id.btnPositive)
    Button btnPositive;


    /**
     * The strings are kept as given. A null or empty negative label later selects the one-button
     * layout in initLayout.
     */
    public DefaultCommonDialog(Activity context, String title, String message, String positive, String negative, DialogBtnClickListener dialogBtnClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;

        this.dialogBtnClickListener = dialogBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The dim amount of 0.6 darkens the screen behind the dialog by 60 percent, and it takes
        // effect only because FLAG_DIM_BEHIND is set.
        lp.dimAmount = (float) 0.6;
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_default);
        ViewMapper.mapLayout(this, getWindow().getDecorView());

        initLayout();
    }


    private void initLayout() {

        tvTitle.setTypeface(AppContext.getFont(Constants.FONT_BOLD));
        tvMessage.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        btnNegative.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        btnPositive.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

        tvTitle.setText(title);
        tvMessage.setText(message);

        // Without a negative label only the full-width positive button is shown
        if(negative != null && negative.length() > 0) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(negative);
            // In the two-button case the positive button takes the plain background, and the
            // full-width background is kept for the single-button case below.
            btnPositive.setBackgroundResource(R.drawable.blue_dialog_button);
        } else {
            btnNegative.setVisibility(View.GONE);
            btnPositive.setBackgroundResource(R.drawable.blue_dialog_button_full);
        }

        btnPositive.setText(positive);
    }

    @Override
    public void onClick(View v) {
        // A tap is only forwarded to the listener. Closing the dialog is left to the caller, for
        // example through DialogManager.dismissDialog, which in turn fires OnCancel.
        switch (v.getId()) {
            case R.id.btnNegative: {
                if(dialogBtnClickListener != null)
                    dialogBtnClickListener.OnItemClick(false);
                break;
            }
            case R.id.btnPositive: {
                if(dialogBtnClickListener != null)
                    dialogBtnClickListener.OnItemClick(true);
                break;
            }
        }

    }

    @Override
    public void dismiss() {
        // OnCancel fires after the window is gone, on every path that dismisses the dialog. That
        // includes DialogManager replacing this dialog with a new one, so a listener receives
        // OnCancel even after it has received a button choice.
        super.dismiss();
        if(dialogBtnClickListener != null)
            dialogBtnClickListener.OnCancel();
    }
}
