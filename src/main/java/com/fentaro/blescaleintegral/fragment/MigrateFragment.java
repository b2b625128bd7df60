/*
 * Runs the first migration step: it takes an old account's email and password, validates them and
 * asks the server to migrate that account into the current one. requestMigrate rejects a malformed
 * email or a password shorter than four characters, hides the keyboard, and derives three values
 * from the input: an MD5_Hash of the password, an aesEncode of the email and a makeSHA256 of the
 * password. It sends these with the raw email and the current account id. When the server confirms
 * the account, a simple account (type 1) ends the flow. A family account (type 2) replaces this
 * fragment with MigrateFamilyFragment, passing along the encoded email and password.
 */
package com.fentaro.blescaleintegral.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.http.CryptoUtils;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.model.MigrationFamilyMember;
import com.ixtevio.model.MigrationResult;
import com.ixtevio.model.UserProfile;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onClick handles the button declared with click = "this" on the submit field.
 */
public class MigrateFragment extends Fragment implements View.OnClickListener {

    @DeclareView(id = R.id.etEmail)
    EditText emailEditText;

    @DeclareView(id = R.id.etPassword)
    EditText passwordEditText;

    @DeclareView(click = "this", id = R.id.submitButton)
    Button submitButton;

    /**
     * The bundle is empty because this step takes no input from the caller.
     */
    public static MigrateFragment newInstance() {
        MigrateFragment fragment = new MigrateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MigrateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_migrate, container, false);
        ViewMapper.mapLayout(this, view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submitButton) {
            requestMigrate();
        }
    }

    public void onButtonPressed(Uri uri) {

    }

    /**
     * Validation runs first, and each failing check shows its own dialog and returns before any
     * network work starts.
     */
    private void requestMigrate() {
        final String enteredEmail = emailEditText.getText().toString();
        final String enteredPassword = passwordEditText.getText().toString();
        // The email is checked before the password, so an input where both are invalid reports
        // only the email problem.
        if(!AppContext.emailValidation(enteredEmail)) {
            DialogManager.showDialog(getActivity(), "안내", "이메일을 잘 못 입력하셨습니다.", "확인", null, new DialogBtnClickListener() {
                @Override
                public void OnItemClick(boolean result) {
                    DialogManager.dismissDialog();
                }
                @Override
                public void OnCancel() { }
            });
            return;
        }
        // The check is on raw length: "abc" (3) is rejected and "abcd" (4) passes.
        if(enteredPassword.length() < 4) {
            DialogManager.showDialog(getActivity(), "안내", "비밀번호는 4자리 이상입니다.", "확인", null, new DialogBtnClickListener() {
                @Override
                public void OnItemClick(boolean result) {
                    DialogManager.dismissDialog();
                }
                @Override
                public void OnCancel() { }
            });
            return;
        }

        // getCurrentFocus returns null when no view has focus; the keyboard is hidden only when
        // there is a focused view whose window token can be used.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The same password is sent in two forms: this MD5_Hash value goes with the plain email,
        // and the makeSHA256 value goes with the encoded email. The encoded pair is kept final
        // because it is handed on to the family step.
        String passwordHash = AppContext.MD5_Hash(enteredPassword);

        final String encodedEmail = CryptoUtils.aesEncode(enteredEmail, false);

        final String encodingPassword = AppContext.makeSHA256(enteredPassword);

        DialogManager.showProgress(getActivity(),"");

        CasHttpService.getInstance(getContext())
                .getService()
                .migrateOldAccount(UserProfile.getInstance().getAccountId(), enteredEmail, passwordHash, encodedEmail, encodingPassword)
                .enqueue(new Callback<MigrationResult>() {
                    @Override
                    public void onResponse(Call<MigrationResult> call, Response<MigrationResult> response) {
                        // The progress indicator is hidden on every path through this callback:
                        // here after the body is read, and in the else branch after the error
                        // toast.
                        if(response.isSuccessful()) {
                            MigrationResult result = response.body();
                            Log.d("Migrate Success", "result = " + result.toString());
                            Boolean confirmed = result.isAccountConfirmed();
                            int accountType = result.getAccountType();
                            DialogManager.hideProgress();
                            if(confirmed) {
                                // Type 1 is the simple account, so nothing more needs choosing and
                                // confirming the dialog finishes the activity.
                                if(accountType == 1) {
                                    // Simple AccountType
                                    DialogManager.showDialog(getActivity(), "안내", "마이그레이션이 완료되었습니다.", "확인", null, new DialogBtnClickListener() {
                                        @Override
                                        public void OnItemClick(boolean result) {
                                            DialogManager.dismissDialog();
                                            getActivity().finish();
                                        }
                                        @Override
                                        public void OnCancel() { }
                                    });
                                }else if(accountType == 2) {
                                    //Family AccountType
                                    ArrayList<com.ixtevio.model.MigrationFamilyMember>  familyMembers = result.getFamilyMembers();
                                    // A family account with no members cannot go on to member
                                    // selection, so it gets a "nothing to migrate" dialog instead.
                                    if(familyMembers != null && familyMembers.size() > 0) {
                                        //가족 계정을 선택하는 fragment 를 띄운다.
                                        MigrateFamilyFragment migrateFamilyFragment = MigrateFamilyFragment.newInstance(encodedEmail, encodingPassword, result.getFamilyMembers());
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        // Custom animations apply only to operations added after
                                        // them, so this call has to come before replace.
                                        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                                        transaction.replace(R.id.rlayoutFragment, migrateFamilyFragment);

                                        // Adding the transaction to the back stack lets Back
                                        // return to this email form rather than leaving the
                                        // activity.
                                        transaction.addToBackStack(null);
                                        transaction.commit();
                                    }else{
                                        //가족 계정의 데이터가 비어있음. error
                                        DialogManager.showDialog(getActivity(), "안내", "마이그레이션 할 자료가 없습니다.", "확인", null, new DialogBtnClickListener() {
                                            @Override
                                            public void OnItemClick(boolean result) {
                                                DialogManager.dismissDialog();
                                            }
                                            @Override
                                            public void OnCancel() { }
                                        });
                                    }
                                }
                            }else{
                                // Reached when the server answers but does not confirm the
                                // account.
                                DialogManager.showDialog(getActivity(), "안내", "마이그레이션에 실패하였습니다. 다시 확인해 주십시오.", "확인", null, new DialogBtnClickListener() {
                                    @Override
                                    public void OnItemClick(boolean result) {
                                        DialogManager.dismissDialog();
                                    }
                                    @Override
                                    public void OnCancel() { }
                                });
                            }
                        }else{
                            Log.d("Migrate fail", response.toString());
                            // Any exception thrown while mapping the error body is caught and
                            // logged, so the toast and the progress dismissal below still run.
                            try {
                                CasHttpService.mapFromResponseError(response.errorBody());
                            }catch (Exception e) {
                                Log.d("Migrate", Log.getStackTraceString(e));
                            }
                            Toast.makeText(getActivity(), "통신 오류 입니다. 연결 상태를 확인해주세요.", Toast.LENGTH_SHORT).show();
                            DialogManager.hideProgress();
                        }
                    }

                    // Network or conversion failures show the same connection toast as an
                    // unsuccessful response.
                    @Override
                    public void onFailure(Call<MigrationResult> call, Throwable t) {
                        DialogManager.hideProgress();
                        Log.d("Migrate", Log.getStackTraceString(t));
                        Toast.makeText(getActivity(), "통신 오류 입니다. 연결 상태를 확인해주세요.", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
