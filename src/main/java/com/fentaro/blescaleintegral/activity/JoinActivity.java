/*
 * A sign-up screen. BundleMapper fills hasProfile, profile_id and backable from the intent. The
 * complete button and the keyboard Done action both call doJoin. doJoin checks the terms checkbox,
 * the email format and a password of at least six characters, in that order, and stops at the
 * first failure with a dialog. requestJoin then hashes the password and registers through
 * CasHttpService asynchronously. On success a dialog leads to login; on an HTTP error the dialog
 * shows the server's error values after a fixed message.
 */
package com.fentaro.blescaleintegral.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.fentaro.blescaleintegral.transfer.BundleField;
import com.fentaro.blescaleintegral.transfer.BundleMapper;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.http.LoginResponseObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinActivity extends CycleControllerActivity implements View.OnClickListener{
    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;
    @DeclareView(id = R.id.tvTerms1)
    TextView tvTerms1;
    @DeclareView(id = R.id.tvTerms2)
    TextView tvTerms2;
    @DeclareView(click="this", id = R.id.layoutTerms)
    LinearLayout layoutTerms;
    @DeclareView(id = R.id.checkbox)
    CheckBox checkbox;
    @DeclareView(id = R.id.tvPW)
    TextView tvPW;
    @DeclareView(id = R.id.tvEmail)
    TextView tvEmail;
    @DeclareView(click="this", id = R.id.layoutGoLogin)
    LinearLayout layoutGoLogin;
    @DeclareView(click="this", id = R.id.layoutTutorial)
    LinearLayout layoutTutorial;
    @DeclareView(id = R.id.tvGoLogin)
    TextView tvGoLogin;
    @DeclareView(id = R.id.etPW)
    EditText etPW;
    @DeclareView(id = R.id.etEmail)
    EditText etEmail;
    @DeclareView(click="this", id = R.id.btnComplete)
    Button btnComplete;
    @DeclareView(id = R.id.tvHint)
    TextView tvHint;
    @DeclareView(click="this",id = R.id.ibBack)
    ImageButton ibBack;

    /**
     * hasProfile and profile_id are not read on this screen; they are only forwarded to startLogin
     * when the user switches to login.
     */
    @BundleField
    public boolean hasProfile = false;

    @BundleField
    public String profile_id ="";
    /**
     * Decides in initLayout whether the back button is shown, and is also forwarded to startLogin.
     */
    @BundleField
    public boolean backable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.appear_from_right,R.anim.disappear_half_to_left);
        setContentView(R.layout.activity_join,true);
        // Must precede initLayout, which reads backable to set the back button's visibility.
        BundleMapper.fromIntent(this,getIntent());
        initLayout();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged in onResume rather than onCreate, so returning to this screen from another also
        // counts as a page view.
        AppContext.AnalyticsAction("Page","Join","Join");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.appear_half_from_left,R.anim.disappear_to_right);
    }

    private void initLayout(){

        Typeface font = AppContext.getFont(Constants.FONT_REGULAR);
        tvTitle.setTypeface(font);
        tvTerms1.setTypeface(font);
        tvTerms2.setTypeface(font);
        tvPW.setTypeface(font);
        tvEmail.setTypeface(font);
        tvGoLogin.setTypeface(font);
        etPW.setTypeface(font);
        etEmail.setTypeface(font);
        btnComplete.setTypeface(font);
        tvHint.setTypeface(font);

        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action on the email field submits. Returning false lets the
                // keyboard's default handling continue.
                if(i==EditorInfo.IME_ACTION_DONE){
                    doJoin();
                }
                return false;
            }
        });

        // GONE also removes the button's space from the layout, which VISIBLE restores.
        if(backable){
            ibBack.setVisibility(View.VISIBLE);
        }else{
            ibBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnComplete:
                doJoin();
                break;
            case R.id.layoutGoLogin:
                ActivityManager.getInstance().startLogin(this,hasProfile,profile_id,backable,true);
                break;
            case R.id.ibBack:
                finish();
                break;
            case R.id.layoutTerms:
                ActivityManager.getInstance().startTitleWebView(this,getString(R.string.terms_and_condition), Constants.TERMS_URL,false);
                break;
            case R.id.layoutTutorial:
                DialogManager.showJoinTutorail(this);
                break;
        }
    }

    private void doJoin(){
        // The terms check comes first, so an unchecked box stops the process before either field
        // is read.
        if(!checkbox.isChecked()){
            DialogManager.showDialog(this, getString(R.string.join_family), getString(R.string.check_terms), getString(R.string.confirm), null, new DialogBtnClickListener() {
                @Override
                public void OnItemClick(boolean isLeft) {
                    DialogManager.dismissDialog();
                }

                @Override
                public void OnCancel() {

                }
            });
            return;
        }

        String password = etPW.getText().toString();
        String email = etEmail.getText().toString();

        // Each failed check returns after its dialog, so only the first broken rule is reported.
        if(!AppContext.emailValidation(email)){
            DialogManager.showDialog(this, getString(R.string.join_family),getString(R.string.wrong_email),getString(R.string.confirm),null,new DialogBtnClickListener() {
                @Override
                public void OnItemClick(boolean isLeft) {
                    DialogManager.dismissDialog();
                }

                @Override
                public void OnCancel() {

                }
            });
            return;
        }

        // Only the character count is checked; for example, "abc12" (5) is rejected and "abc123"
        // (6) passes.
        if(password.length()<6){
            DialogManager.showDialog(this,getString(R.string.join_family),getString(R.string.wrong_pw),getString(R.string.confirm),null,new DialogBtnClickListener() {
                @Override
                public void OnItemClick(boolean isLeft) {
                    DialogManager.dismissDialog();
                }

                @Override
                public void OnCancel() {

                }
            });
            return;
        }

        requestJoin(email,password);
    }

    private void requestJoin(final String id , String password){
        DialogManager.showProgress(this,"등록 중");
        // registerUser receives this hash as the password argument, not the typed text.
        String passwordHash = AppContext.makePasswordHash(password);
        CasHttpService.getInstance(getApplicationContext()).getService().registerUser(id,passwordHash).enqueue(new Callback<LoginResponseObject>() {
            @Override
            public void onResponse(Call<LoginResponseObject> call, Response<LoginResponseObject> response) {
                DialogManager.hideProgress();
                if(response.isSuccessful()){
                    DialogManager.showDialog(JoinActivity.this,"안내","회원 등록이 완료되었습니다. 로그인 하여 주십시요.","확인",null,new DialogBtnClickListener() {
                        @Override
                        public void OnItemClick(boolean isLeft) {
                            DialogManager.dismissDialog();
                            // Login opens with no profile, an empty profile id and no back button,
                            // whatever this screen received.
                            ActivityManager.getInstance().startLogin(JoinActivity.this,false,"",false,true);
                        }

                        @Override
                        public void OnCancel() {

                        }
                    });
                }else{
                    // The fixed failure message always appears; the server's details are added
                    // below it only if the error body parses.
                    StringBuilder sb = new StringBuilder();
                    sb.append("회원 등록에 실패하였습니다.\n다시 시도해 주십시요.");

                    try {
                        Gson gson = new GsonBuilder().create();
                        // The error body is read as a JSON object into a map, and only its values
                        // are appended; for example, {"email":"taken"} adds "[taken]" on a new
                        // line.
                        HashMap<String, Object> errors = gson.fromJson(response.errorBody().string(), new TypeToken<HashMap<String, Object>>() {}.getType());
                        sb.append("\n"+errors.values().toString());
                    } catch (Exception e) {
                        // A body that is missing, cannot be read or is not a JSON object ends up
                        // here. The error is logged, and the dialog still shows the fixed message
                        // alone.
                        Log.d("Join Exception ", Log.getStackTraceString(e));
                    }

                    DialogManager.showDialog(JoinActivity.this,"안내",sb.toString(),"확인",null,new DialogBtnClickListener() {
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

            @Override
            public void onFailure(Call<LoginResponseObject> call, Throwable t) {
                // On a transport failure the error is only logged and the progress dialog hidden;
                // no dialog tells the user.
                Log.d("JOIN", Log.getStackTraceString(t));

                DialogManager.hideProgress();
            }
        });
    }
}
