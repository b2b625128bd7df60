/*
 * Shows the sign-in screen, checks the typed email, and sends it with two hashes of the password
 * through CasHttpService; a successful reply is stored in the UserProfile singleton. If that
 * profile still needs setup, requestProfile fetches the full profile and then opens either profile
 * registration or the main screen; otherwise the main screen opens at once. The progress dialog
 * opened in doLogin stays up across both network calls and is hidden inside each callback branch.
 * The other buttons hand off to ActivityManager for back, find-ID, find-password and join.
 */
package com.fentaro.blescaleintegral.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixtevio.http.UserProfileReponseObject;
import com.ixtevio.model.UserProfile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends CycleControllerActivity implements View.OnClickListener {

    @DeclareView(id = R.id.etID)
    EditText etID;
    @DeclareView(id = R.id.etPW)
    EditText etPW;
    @DeclareView(click = "this", id = R.id.btnLogin)
    Button btnLogin;
    @DeclareView(click = "this", id = R.id.btnJoin)
    Button btnJoin;
    @DeclareView(click = "this", id = R.id.layoutFindPW)
    LinearLayout layoutFindPW;
    @DeclareView(click = "this", id = R.id.layoutFindID)
    LinearLayout layoutFindID;
    @DeclareView(click = "this", id = R.id.ibBack)
    ImageButton ibBack;

    @DeclareView(id = R.id.tvID)
    TextView tvID;
    @DeclareView(id = R.id.tvPW)
    TextView tvPW;
    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;
    @DeclareView(id = R.id.tvFirst)
    TextView tvFirst;
    @DeclareView(id = R.id.tvFindPW)
    TextView tvFindPW;

    /**
     * Filled from the launching intent and passed on to startJoin when the join button is pressed.
     */
    @BundleField
    public boolean hasProfile = false;
    /**
     * Filled from the launching intent and read in initLayout to show or hide the back button.
     */
    @BundleField
    public boolean backable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry animation; finish applies the mirrored pair so the screen slides back out the way
        // it came.
        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_half_to_left);

        setContentView(R.layout.activity_login, true);
        // Must run before initLayout, because initLayout reads backable.
        BundleMapper.fromIntent(this, getIntent());
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from another screen counts again.
        AppContext.AnalyticsAction("Page", "Login", "Login");
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit transition replaces the default one.
        overridePendingTransition(R.anim.appear_half_from_left, R.anim.disappear_to_right);
    }

    private void initLayout() {
        Typeface font = AppContext.getFont(Constants.FONT_REGULAR);
        etID.setTypeface(font);
        etPW.setTypeface(font);
        btnLogin.setTypeface(font);
        btnJoin.setTypeface(font);
        tvFindPW.setTypeface(font);
        tvID.setTypeface(font);
        tvPW.setTypeface(font);
        tvFirst.setTypeface(font);
        tvTitle.setTypeface(font);

        etPW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; any other editor action is ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        if (backable) {
            ibBack.setVisibility(View.VISIBLE);
        } else {
            ibBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;

            case R.id.layoutFindID:
                ActivityManager.getInstance().startFindID(this, false);
                break;

            case R.id.layoutFindPW:
                ActivityManager.getInstance().startFindPW(this, false);
                break;

            case R.id.btnJoin:
                ActivityManager.getInstance().startJoin(this, hasProfile, "", true, false);
                break;

            case R.id.btnLogin:
                doLogin();
                break;
        }
    }

    private void doLogin() {
        String email = etID.getText().toString();
        // The same raw password is hashed two ways, and both hashes go into the login request
        // below.
        String password_sha = AppContext.makePasswordHash(etPW.getText().toString());
        String password_md5 = AppContext.MD5_Hash(etPW.getText().toString());

        // An invalid email only shows a dialog; no request is sent and no progress is shown.
        if (AppContext.emailValidation(email)) {

            DialogManager.showProgress(this, "확인 중...");

            Call<LoginResponseObject> call = CasHttpService.getInstance(getApplicationContext()).getService().login(email, password_sha, password_md5);
            call.enqueue(new Callback<LoginResponseObject>() {
                @Override
                public void onResponse(Call<LoginResponseObject> call, Response<LoginResponseObject> response) {
                    if (response.isSuccessful()) {

                        // Stored before needSetProfile is checked, because that check reads the
                        // singleton's state.
                        UserProfile.getInstance().setLoginInformation(response.body());

                        if (UserProfile.getInstance().needSetProfile()) {

                            // The caller gets RESULT_OK now, while the progress dialog stays open
                            // until requestProfile's callbacks close it.
                            setResult(RESULT_OK);

                            requestProfile();
                        } else {
                            DialogManager.hideProgress();
                            ActivityManager.getInstance().startMain(LoginActivity.this, true);
                        }

                    } else {
                        DialogManager.hideProgress();

                        // Any failure while reading or parsing the error body falls to the catch,
                        // including a body that parses to null, and shows the generic failure
                        // toast.
                        try {
                            Gson gson = new Gson();
                            LoginResponseObject loginResponseObject = gson.fromJson(
                                    response.errorBody().string(), new TypeToken<LoginResponseObject>() {
                                    }.getType());

                            // login_status 1 means an old account exists that must be migrated
                            if (loginResponseObject.getLogin_status() == 1) {
                                Toast.makeText(getApplicationContext(), "구 계정이 존재합니다. 새로 회원 가입을 한 다음에, 마이그레이션을 수행해 주십시오.", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(getApplicationContext(), "로그인에 실패했습니다.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Log.d("Login Parse", Log.getStackTraceString(ex));
                            Toast.makeText(getApplicationContext(), "로그인에 실패했습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponseObject> call, Throwable t) {
                    // A transport failure only logs and closes the progress dialog, with no
                    // message to the user.
                    Log.d("Login", Log.getStackTraceString(t));
                    DialogManager.hideProgress();
                }
            });
        } else {

            // The single button just dismisses the dialog, and cancelling does nothing, so the
            // user stays on the form to correct the email.
            DialogManager.showDialog(this, getString(R.string.login_kr), getString(R.string.wrong_id), getString(R.string.confirm), null, new DialogBtnClickListener() {
                @Override
                public void OnItemClick(boolean buttonClick) {
                    DialogManager.dismissDialog();
                }

                @Override
                public void OnCancel() {

                }
            });
        }
    }

    private void requestProfile() {
        // Set by setLoginInformation in doLogin, so this must only run after a successful login.
        String account_id = UserProfile.getInstance().getAccountId();

        Call<UserProfileReponseObject> call = CasHttpService.getInstance(getApplicationContext()).getService().userProfile(account_id);
        call.enqueue(new Callback<UserProfileReponseObject>() {
            @Override
            public void onResponse(Call<UserProfileReponseObject> call, Response<UserProfileReponseObject> response) {
                DialogManager.hideProgress();
                if (response.isSuccessful()) {
                    // The profile is merged first, and needSetProfile is then checked again; if it
                    // is still true, the user goes to registration.
                    UserProfile.getInstance().setUserProfileResponse(response.body());

                    Log.d("profile", UserProfile.getInstance().toString());

                    if (UserProfile.getInstance().needSetProfile()) {
                        ActivityManager.getInstance().startRegisterProfile(LoginActivity.this, false, UserProfile.getInstance().getAccountId(), true, false, true);

                    } else {
                        ActivityManager.getInstance().startMain(LoginActivity.this, true);
                    }

                } else {
                    try {
                        // The raw error body text is shown as is; an IOException while reading it
                        // is only logged.
                        Toast.makeText(getApplicationContext(), response.errorBody().string(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Log.d("Profile", Log.getStackTraceString(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserProfileReponseObject> call, Throwable t) {
                DialogManager.hideProgress();

                Log.d("Profile", Log.getStackTraceString(t));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the profile-selection request are handled; other request codes and
        // result codes are ignored.
        if (requestCode == Constants.RESULT_AFTER_SELECT_PROFILE) {
            if (resultCode == RESULT_OK) {
                ActivityManager.getInstance().startMain(this, true);
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled selection opens profile registration with an empty account id.
                ActivityManager.getInstance().startRegisterProfile(this, false, "", true, true, true);
            }
        }
    }
}
