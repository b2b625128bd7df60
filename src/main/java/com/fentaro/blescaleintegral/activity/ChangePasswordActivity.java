/*
 * Lets the signed-in user set a new password by typing it twice. changePassword checks length and
 * equality locally. requestChangePassword then hashes the text, sends it with the account id from
 * UserProfile through the Retrofit service, and shows a progress dialog until the asynchronous
 * answer arrives. On success, confirming the dialog goes to the main screen; on an HTTP error or a
 * failed call, an error dialog leaves the user here to try again.
 */
package com.fentaro.blescaleintegral.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.ActivityManager;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.model.UserProfile;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends CycleControllerActivity
        implements View.OnClickListener  {

    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;

    @DeclareView(id = R.id.tvChangePWHint1)
    TextView tvChangePWHint1;

    @DeclareView(id = R.id.tvChangePWHint2)
    TextView tvChangePWHint2;

    @DeclareView(id = R.id.etNextPW)
    EditText etNextPW;
    
    @DeclareView(id = R.id.etNextRePW)
    EditText etNextRePW;
    
    @DeclareView(click = "this", id = R.id.ibBack)
    ImageButton ibBack;

    @DeclareView(click = "this", id = R.id.btnChange)
    Button btnChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_half_to_left);
        setContentView(R.layout.activity_change_password, true);

        initLayout();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.appear_half_from_left, R.anim.disappear_to_right);
    }

    private void initLayout(){
        Typeface regular = AppContext.getFont(Constants.FONT_REGULAR);
        
        tvTitle.setTypeface(regular);
        tvChangePWHint1.setTypeface(regular);
        tvChangePWHint2.setTypeface(regular);
        etNextPW.setTypeface(regular);
        etNextRePW.setTypeface(regular);
        btnChange.setTypeface(regular);


        // Pressing Done on the confirmation field runs the same check as the button. Returning
        // false lets the keyboard's default Done handling run too.
        etNextRePW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    changePassword();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        final int vid = view.getId();
        switch(vid) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.btnChange:
                changePassword();
                break;

            default:
                break;

        }
    }

    private void changePassword() {

        // Both values are trimmed, so leading or trailing spaces count neither toward the length
        // nor in the comparison.
        String nextPW = etNextPW.getText().toString().trim();
        String nextRePW = etNextRePW.getText().toString().trim();

        // Only the confirmation is measured, but equality is required next, so both must be at
        // least 6 characters. For example, "abc12" (5) gives the too-short toast; "abc123" against
        // "abc124" passes the length check and gives the mismatch toast.
        if(nextRePW.length() > 5) {
            if(nextPW.equals(nextRePW)) {
                requestChangePassword(nextPW);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.password_not_equal), Toast.LENGTH_SHORT).show();
            }
        } else {
            // 6자리 이상입력.
            Toast.makeText(getApplicationContext(), getString(R.string.error_too_short_password), Toast.LENGTH_SHORT).show();
        }
    }

    private void requestChangePassword(String newPW) {
        String newHashPW = "";

        // Shown before hashing and the request; every callback branch below hides it again.
        DialogManager.showProgress(this, "변경 중...");
        // The request carries this hash, not the typed text.
        newHashPW = AppContext.makePasswordHash(newPW);

        CasHttpService http= CasHttpService.getInstance(getApplicationContext());
        Call<HashMap<String, Object>> res = http.getService().changePassword(UserProfile.getInstance().getAccountId(), newHashPW);

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, so building dialogs inside them is allowed.
        res.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                // isSuccessful means an HTTP 2xx status; the response body is not inspected.
                if (response.isSuccessful()) {
                    DialogManager.hideProgress();
                    // 성공
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                    builder.setTitle("완료");
                    builder.setMessage("비밀번호가 변경되었습니다.");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The main screen opens only after the user confirms the dialog, not
                            // as soon as the reply arrives.
                            ActivityManager.getInstance().startMain(ChangePasswordActivity.this, true);
                        }
                    });
                    builder.show();
                } else {
                    // A non-2xx answer shows the same error dialog as onFailure, and also logs the
                    // response for debugging.
                    DialogManager.hideProgress();
                    // 실패
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                    builder.setTitle("오류");
                    builder.setMessage("비밀번호 변경에 실패하였습니다.");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                    Log.d("HTTP", "변경 실패 " + response.toString());
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                DialogManager.hideProgress();

                // 실패
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                builder.setTitle("오류");
                builder.setMessage("비밀번호 변경에 실패하였습니다.");
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            }
        });
    }
    
}
