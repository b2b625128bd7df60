/*
 * A screen where the user asks for a new password by email. The confirm button and the keyboard's
 * Done action both call findPW. findPW checks the email format, shows a progress dialog and sends
 * an asynchronous request through CasHttpService. Each callback hides the progress dialog before
 * it shows a result dialog, and confirming the success dialog closes the screen. onCreate and
 * finish set matching slide animations, so the exit mirrors the entry.
 */
package com.fentaro.blescaleintegral.activity;

import android.graphics.Typeface;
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
import com.ixtevio.http.CasHttpService;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindPWActivity extends CycleControllerActivity implements  View.OnClickListener{

    /**
     * The views annotated with click="this" (btnConfirm, layoutFindID, ibBack) are exactly the
     * three ids that onClick handles.
     */
    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;
    @DeclareView(id = R.id.etEmail)
    EditText etEmail;
    @DeclareView(click="this", id = R.id.btnConfirm)
    Button btnConfirm;
    @DeclareView(id = R.id.tvHint)
    TextView tvHint;
    @DeclareView(id = R.id.tvEmail)
    TextView tvEmail;
    @DeclareView(click="this",id = R.id.layoutFindID)
    LinearLayout layoutFindID;
    @DeclareView(click="this",id=R.id.ibBack)
    ImageButton ibBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new screen slides in from the right while the one below moves half to the left;
        // finish plays the reverse pair.
        overridePendingTransition(R.anim.appear_from_right,R.anim.disappear_half_to_left);
        setContentView(R.layout.activity_find_pw,true);
        // Runs after setContentView, because initLayout uses the annotated view fields.
        initLayout();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so this pair replaces the default exit animation for this close.
        overridePendingTransition(R.anim.appear_half_from_left,R.anim.disappear_to_right);
    }

    private void initLayout(){
        // One regular font is applied to every text view and to the button on the screen.
        Typeface font = AppContext.getFont(Constants.FONT_REGULAR);
        tvTitle.setTypeface(font);
        etEmail.setTypeface(font);
        btnConfirm.setTypeface(font);
        tvHint.setTypeface(font);
        tvEmail.setTypeface(font);

        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME Done action sends the request. Returning false leaves the action
                // unconsumed, so the keyboard's default handling still runs.
                if(i== EditorInfo.IME_ACTION_DONE){
                    findPW();
                }
                return false;
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnConfirm:
                findPW();
                break;
            case R.id.layoutFindID:
                ActivityManager.getInstance().startFindID(this,true);
                break;
            case R.id.ibBack:
                finish();
                break;
        }
    }

    private void findPW(){
        // The text is used as typed, without trimming, so a trailing space goes into
        // emailValidation with the rest.
        final String email = etEmail.getText().toString();
        // An address that fails validation never reaches the network and gets the format-error
        // dialog in the else branch instead.
        if(AppContext.emailValidation(email)){
            // Shown before enqueue and hidden first thing in both callbacks, so it never outlives
            // the request.
            DialogManager.showProgress(this,"요청 중 입니다.");
            // enqueue returns at once, and Retrofit on Android delivers the callbacks on the main
            // thread, which lets them show dialogs directly.
            CasHttpService.getInstance(getApplicationContext()).getService().requestNewPassword(email).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    DialogManager.hideProgress();
                    // isSuccessful means an HTTP 2xx status; other statuses still arrive in
                    // onResponse and take the else branch, not onFailure.
                    if(response.isSuccessful()){
                        DialogManager.showDialog(FindPWActivity.this,"안내","요청하였습니다. 이메일을 확인하여 주십시요.","확인",null,new DialogBtnClickListener() {
                            @Override
                            public void OnItemClick(boolean isLeft) {
                                DialogManager.dismissDialog();
                                // After a successful request, confirming the dialog closes this
                                // screen and returns to the one below.
                                finish();
                            }

                            @Override
                            public void OnCancel() {

                            }
                        });
                    }else{
                        DialogManager.showDialog(FindPWActivity.this,"안내","실패하였습니다. 잠시 후 다시 시도하여 주십시요.","확인",null,new DialogBtnClickListener() {
                            @Override
                            public void OnItemClick(boolean isLeft) {

                                // A rejected request only dismisses the dialog and keeps the
                                // screen open, so the user can edit the address and try again.
                                DialogManager.dismissDialog();
                            }

                            @Override
                            public void OnCancel() {

                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    DialogManager.hideProgress();
                    DialogManager.showDialog(FindPWActivity.this,"안내","실패하였습니다. 잠시 후 다시 시도하여 주십시요.","확인",null,new DialogBtnClickListener() {
                        @Override
                        public void OnItemClick(boolean isLeft) {
                            DialogManager.dismissDialog();
                            FindPWActivity.this.finishActivity(0);
                        }

                        @Override
                        public void OnCancel() {

                        }
                    });
                }
            });
        }else{
            DialogManager.showDialog(this,"안내","이메일 형식이 잘 못 되었습니다.","확인",null,new DialogBtnClickListener() {
                @Override
                public void OnItemClick(boolean isLeft) {
                    DialogManager.dismissDialog();

                }

                @Override
                public void OnCancel() {

                }
            });
        }
    }

}
