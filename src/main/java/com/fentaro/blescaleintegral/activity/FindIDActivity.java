/*
 * Helps a user who forgot their ID. The e-mail typed in is checked with
 * AppContext.emailValidation; a bad address opens an error dialog, and a valid one leads to
 * requestFindID, which shows the find-ID dialog. The Done key and the confirm button share this
 * path. A row on the screen jumps to the find-password screen through ActivityManager. The screen
 * slides in from the right and out the same way.
 */
package com.fentaro.blescaleintegral.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.ActivityManager;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

public class FindIDActivity extends CycleControllerActivity
        implements View.OnClickListener{

    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;

    @DeclareView(id = R.id.tvHint)
    TextView tvHint;

    /**
     * Tapping the whole find-password row opens that screen.
     */
    @DeclareView(click = "this", id = R.id.layoutFindPW)
    LinearLayout layoutFindPW;

    @DeclareView(id = R.id.tvEmail)
    TextView tvEmail;

    @DeclareView(id = R.id.tvFindPW)
    TextView tvFindPW;

    @DeclareView(id = R.id.etEmail)
    EditText etEmail;

    @DeclareView(click = "this", id = R.id.btnConfirm)
    Button btnConfirm;

    @DeclareView(click = "this", id = R.id.ibBack)
    ImageButton ibBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_half_to_left);
        setContentView(R.layout.activity_find_id, true);

        initLayout();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.appear_half_from_left, R.anim.disappear_to_right);
    }

    private void initLayout() {

        tvTitle.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        etEmail.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        btnConfirm.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvHint.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvEmail.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvFindPW.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

        // Done on the keyboard validates like the confirm button; returning false keeps the
        // keyboard's default Done handling.
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    findID();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        final int vid = view.getId();
        // There is no default branch, so any other id does nothing.
        switch(vid) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.btnConfirm:
                findID();
                break;
            case R.id.layoutFindPW:
                // Opens the find-password screen through ActivityManager, passing true.
                ActivityManager.getInstance().startFindPW(this, true);
                break;
        }
    }


    private void findID() {

        // The text is not trimmed, so spaces typed around the address reach emailValidation as
        // they are.
        String email = etEmail.getText().toString();

        if(AppContext.emailValidation(email)) {
            requestFindID(email);
        } else {
            // 다이얼로그 출력.
            DialogManager.showDialog(this,
                    getString(R.string.find_id),
                    getString(R.string.wrong_email),
                    getString(R.string.confirm),
                    null,
                    new DialogBtnClickListener() {
                        @Override
                        public void OnItemClick(boolean isSelectPositive) {
                            DialogManager.dismissDialog();
                        }

                        @Override
                        public void OnCancel() {

                        }
                    });

        }
    }

    private void requestFindID(String email) {
        // The progress dialog is hidden again on the next line, so it only flashes before the
        // result dialog opens.
        DialogManager.showProgress(this, "");
        // The login ID is the e-mail address itself, so no server call is needed to tell it.
        DialogManager.hideProgress();
        DialogManager.showFildIDDialog(this, new DialogBtnClickListener() {
            @Override
            public void OnItemClick(boolean isSelectPositive) {
                // Confirming only closes the dialog; the user stays on this screen.
                DialogManager.dismissDialog();
            }

            @Override
            public void OnCancel() {

            }
        });
    }

}
