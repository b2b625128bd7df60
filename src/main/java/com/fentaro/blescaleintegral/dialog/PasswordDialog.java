/*
 * Asks for a password for a given profile in a dimmed dialog whose views are bound through
 * ViewMapper. onCreate inflates and maps the views before initLayout applies the regular font and
 * hooks the keyboard's Done action. The Done action and the positive button both go through
 * checkPassword, which shows a toast when the field is empty. The negative button dismisses the
 * dialog, and tapping the email row calls findPW.
 */
package com.fentaro.blescaleintegral.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;

public class PasswordDialog extends Dialog implements View.OnClickListener {

    // Views bound by ViewMapper
    @DeclareView(id = R.id.etPW)
    EditText etPW;
    @DeclareView(click = "this", id = R.id.layoutEmail)
    LinearLayout layoutEmail;
    @DeclareView(id = R.id.tvEmail)
    TextView tvEmail;
    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;
    @DeclareView(click = "this", id = R.id.btnNegative)
    Button btnNegative;
    @DeclareView(click = "this", id = R.id.btnPositive)
    Button btnPositive;
    /**
     * Held so that checkPassword can build a toast and read string resources.
     */
    private Activity mActivity;
    private String profileID = "";
    private DialogBtnClickListener dialogBtnClickListener;


    public PasswordDialog(Activity context, String profileID, DialogBtnClickListener dialogBtnClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.dialogBtnClickListener = dialogBtnClickListener;
        this.mActivity = context;
        this.profileID = profileID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = (float) 0.6;
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_password);
        ViewMapper.mapLayout(this, getWindow().getDecorView());

        initLayout();
    }


    private void initLayout() {

        // One regular typeface is fetched once and applied to the title, the buttons, the email
        // text and the password field.
        Typeface typeface = AppContext.getFont(Constants.FONT_REGULAR);

        tvTitle.setTypeface(typeface);
        btnNegative.setTypeface(typeface);
        btnPositive.setTypeface(typeface);
        btnPositive.setTypeface(typeface);
        tvEmail.setTypeface(typeface);
        etPW.setTypeface(typeface);

        // The Done action on the soft keyboard runs the same check as the positive button.
        etPW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPassword();
                }
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling, such as hiding the keyboard, still runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutEmail:
                findPW();
                break;
            case R.id.btnNegative: {
                // Cancel closes the dialog without calling the listener.
                dismiss();
                break;
            }
            case R.id.btnPositive: {
                checkPassword();
                break;
            }
        }

    }

    private void checkPassword() {

        // Input made only of whitespace has a length above zero and passes this check. Only a
        // truly empty field shows the toast.
        String pw = etPW.getText().toString();

        if (pw == null || pw.length() <= 0) {
            Toast.makeText(mActivity, mActivity.getString(R.string.do_insert_password), Toast.LENGTH_SHORT).show();
        }
    }

    private void findPW() {
    }

}
