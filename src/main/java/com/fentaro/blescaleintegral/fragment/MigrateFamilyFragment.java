/*
 * Runs the second migration step, for family accounts: it lets the user pick one family member and
 * submits that member for migration. newInstance packs the family credentials and the member list
 * into the arguments bundle, and onCreate unpacks them into fields. onCreateView fills a spinner
 * with the member names in list order, so a spinner position is also an index into the list.
 * onItemSelected records that index and turns the password field on or off depending on the
 * member's secret flag. The submit button calls requestMigrateProfile, which checks the password
 * when one is required, sends the migration request and reports the server's confirmation in a
 * dialog.
 */
package com.fentaro.blescaleintegral.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.model.MigrationFamilyMember;
import com.ixtevio.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All of its state comes through the arguments bundle built by newInstance, so the framework can
 * recreate the fragment with the empty constructor and still get the same email, password and
 * members back.
 */
public class MigrateFamilyFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private static final String PARAM_FAMILY_EMAIL = "family_email";
    private static final String PARAM_FAMILY_PASSWORD = "family_password";
    private static final String PARAM_FAMILY_MEMBERS = "family_members";

    /**
     * These hold the credentials handed over by the first migration step; requestMigrateProfile
     * sends them unchanged as the family account's email and password.
     */
    private String mFamilyEmail;
    private String mFamilyPassword;
    /**
     * The spinner adapter is built from this list in the same order, so an adapter position
     * indexes this list directly.
     */
    private ArrayList<MigrationFamilyMember> migrationFamilyMembers;


    @DeclareView(click = "this", id = R.id.submitButton)
    Button submitButton;

    @DeclareView(id = R.id.spinnerEmail)
    Spinner emailSpinner;

    @DeclareView(id = R.id.etPassword)
    EditText etPassword;

    @DeclareView(id = R.id.layout_password)
    LinearLayout passwordLayout;

    /**
     * Starts at 0, which matches the spinner's first item, and is updated only by onItemSelected;
     * requestMigrateProfile reads it to decide whether a password is required.
     */
    int selectedMemberIndex = 0;

    public static MigrateFamilyFragment newInstance(String familyEmail, String familyPassword, ArrayList<MigrationFamilyMember> familyMemberArrayList) {
        MigrateFamilyFragment fragment = new MigrateFamilyFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_FAMILY_EMAIL, familyEmail);
        args.putString(PARAM_FAMILY_PASSWORD, familyPassword);
        args.putParcelableArrayList(PARAM_FAMILY_MEMBERS, familyMemberArrayList);
        fragment.setArguments(args);
        return fragment;
    }

    public MigrateFamilyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFamilyEmail = getArguments().getString(PARAM_FAMILY_EMAIL);
            mFamilyPassword = getArguments().getString(PARAM_FAMILY_PASSWORD);

            // When no arguments were supplied this stays null, which is why onCreateView checks it
            // before building the adapter.
            migrationFamilyMembers = getArguments().getParcelableArrayList(PARAM_FAMILY_MEMBERS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_migrate_family, container, false);

        // Must run before any @DeclareView field is touched; nothing else in this class assigns
        // those fields.
        ViewMapper.mapLayout(this, view);
        // 가족 멤버들을 스피너 뷰의 어댑터로 설정합니다.
        if(migrationFamilyMembers != null && migrationFamilyMembers.size() > 0) {
            ArrayList<String> nameArray = new ArrayList<>();
            for(int i = 0; i < migrationFamilyMembers.size(); i++) {
                nameArray.add(migrationFamilyMembers.get(i).getMemberName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.layout_simple_spinner_dropdownlist, nameArray);
            Log.d("Member List",nameArray.toString());

            adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdownlist);

            emailSpinner.setAdapter(adapter);
            emailSpinner.setOnItemSelectedListener(this);
        }
        return view;
    }

    /**
     * Takes the member name from the spinner and the password from the text field, checks that a
     * password is present when the member needs one, then posts the request and shows a progress
     * indicator until the callback runs.
     */
    private void requestMigrateProfile(){
        String selectedName = emailSpinner.getSelectedItem().toString();
        String password = etPassword.getText().toString().trim();

        // A non-zero secret marks a member whose profile needs a password, so an empty field stops
        // the request with a prompt dialog.
        if(migrationFamilyMembers.get(selectedMemberIndex).getSecret() != 0) {
            //비밀번호를 입력해야함.
            if(password.length() == 0) {
                //비밀번호 입력창이 비었음.
                DialogManager.showDialog(getActivity(), "안내", "비밀번호를 입력하세요.", "확인", null, new DialogBtnClickListener() {
                    @Override
                    public void OnItemClick(boolean result) {
                        DialogManager.dismissDialog();
                    }

                    @Override
                    public void OnCancel() { }
                });
                return;
            }
        }

        final String familyEmail = mFamilyEmail;
        final String familyPassword = mFamilyPassword;
        final String memberName = selectedName;
        // The value comes from trim(), so only its length matters: a member with secret 0 has a
        // cleared, disabled field, giving "" here, while a typed "1234" is sent as
        // AppContext.makeSHA256("1234").
        final String memberPasswordHash = (password == null || password.length() <= 0) ? "" : AppContext.makeSHA256(password);
        DialogManager.showProgress(getActivity(), "진행 중...");
        CasHttpService.getInstance(getContext())
                .getService()
                .migrateOldFamilyAccount(UserProfile.getInstance().getAccountId(), familyEmail, familyPassword, memberName, memberPasswordHash)
                .enqueue(new Callback<HashMap<String, Boolean>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, Boolean>> call, Response<HashMap<String, Boolean>> response) {
                        DialogManager.hideProgress();
                        if(response.isSuccessful()) {
                            HashMap<String, Boolean> responseMap = response.body();
                            // The response body is a map; only a present, true
                            // "familyMemberConfirmed" counts as success, and a missing key or
                            // false shows the retry dialog.
                            Boolean confirmed = responseMap.get("familyMemberConfirmed");
                            if(confirmed != null && confirmed.booleanValue()) {
                                DialogManager.showDialog(getActivity(), "안내", "마이그레이션에 성공했습니다.", "확인", null, new DialogBtnClickListener() {
                                    @Override
                                    public void OnItemClick(boolean result) {
                                        DialogManager.dismissDialog();
                                        // Success closes the hosting activity once the user
                                        // confirms, which leaves the whole migration flow.
                                        getActivity().finish();
                                    }
                                    @Override
                                    public void OnCancel() { }
                                });
                            }else{
                                DialogManager.showDialog(getActivity(), "안내", "마이그레이션을 하지 못하였습니다. 다시 시도해 주십시오.", "확인", null, new DialogBtnClickListener() {
                                    @Override
                                    public void OnItemClick(boolean result) {
                                        DialogManager.dismissDialog();
                                    }
                                    @Override
                                    public void OnCancel() { }
                                });
                            }
                        }
                    }

                    // A transport failure only hides the progress indicator, and no dialog is
                    // shown.
                    @Override
                    public void onFailure(Call<HashMap<String, Boolean>> call, Throwable t) {
                        DialogManager.hideProgress();
                    }
                });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("OnItemSelected", view.toString() + " " + position + ", " + id + emailSpinner.getSelectedItem().toString());
        selectedMemberIndex = position;
        MigrationFamilyMember selectedMember = migrationFamilyMembers.get(position);

        // Clearing on every selection keeps a password typed for one member from being sent for
        // another.
        etPassword.setText("");
        // A secret of 0 means this member needs no password, so the field is disabled; otherwise
        // it is enabled for input.
        if(selectedMember.getSecret() == 0) {
            etPassword.setEnabled(false);
            etPassword.setHint("암호 입력 불필요.");
        }else{
            etPassword.setEnabled(true);
            etPassword.setHint("프로필 암호를 입력하세요.");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d("OnNothingSelected", parent.toString());
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The only click this fragment is registered for is the submit button.
        if(v.getId() == R.id.submitButton) {
            this.requestMigrateProfile();
        }
    }
}
