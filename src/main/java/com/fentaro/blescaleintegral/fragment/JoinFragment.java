/*
 * Sign-up screen that collects an ID, password and email and requires the terms checkbox. It
 * checks each of these in turn before handing the texts to requestLogin. onClick handles the ids
 * of the complete button and the three layouts marked click = "this". Both the complete button and
 * the done action on the email field run doJoin. Each failed check shows a one-button
 * DialogManager dialog that is dismissed when clicked. The later link asks the
 * OnMoveFragmentListener, if one is set, to move on with TYPE_MAIN.
 */
package com.fentaro.blescaleintegral.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.ActivityManager;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.listener.OnMoveFragmentListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;

public class JoinFragment extends Fragment implements View.OnClickListener {

    @DeclareView(id = R.id.tvTerms1)
    TextView tvTerms1;

    @DeclareView(id = R.id.tvTerms2)
    TextView tvTerms2;

    @DeclareView(id = R.id.tvID)
    TextView tvID;

    @DeclareView(id = R.id.tvPW)
    TextView tvPW;

    @DeclareView(id = R.id.tvEmail)
    TextView tvEmail;

    @DeclareView(id = R.id.tvGoLogin)
    TextView tvGoLogin;

    @DeclareView(id = R.id.tvLater)
    TextView tvLater;

    @DeclareView(id = R.id.etID)
    EditText etID;

    @DeclareView(id = R.id.etPW)
    EditText etPW;

    @DeclareView(id = R.id.etEmail)
    EditText etEmail;

    @DeclareView(id = R.id.btnComplete, click = "this")
    Button btnComplete;

    @DeclareView(id = R.id.checkbox)
    CheckBox checkbox;

    @DeclareView(id = R.id.layoutTerms, click = "this")
    LinearLayout layoutTerms;

    @DeclareView(id = R.id.layoutGoLogin, click = "this")
    LinearLayout layoutGoLogin;

    @DeclareView(id = R.id.layoutLater, click = "this")
    LinearLayout layoutLater;

    /**
     * Optional; while it is null, tapping the later link does nothing.
     */
    private OnMoveFragmentListener moveFragmentListener;

    public void setOnMoveFragmentListener(OnMoveFragmentListener listener) {
        moveFragmentListener = listener;
    }

    public static JoinFragment newInstance() {
        JoinFragment fragment = new JoinFragment();
        return fragment;
    }

    public JoinFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_join, container, false);

        // The views must be mapped before initLayout touches the annotated fields.
        ViewMapper.mapLayout(this, rootView);

        initLayout();
        return rootView;
    }

    private void initLayout() {
        // Fetches one typeface once and shares it across every label, field and the button.
        Typeface typeface = AppContext.getFont(Constants.FONT_REGULAR);

        tvTerms1.setTypeface(typeface);
        tvTerms2.setTypeface(typeface);
        tvID.setTypeface(typeface);
        tvPW.setTypeface(typeface);
        tvEmail.setTypeface(typeface);

        tvGoLogin.setTypeface(typeface);
        tvLater.setTypeface(typeface);

        etID.setTypeface(typeface);
        etPW.setTypeface(typeface);
        etEmail.setTypeface(typeface);

        btnComplete.setTypeface(typeface);

        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE starts a join. Returning false leaves the event unconsumed,
                // so the editor's default handling of the action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doJoin();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnComplete:
                doJoin();
                break;

            case R.id.layoutTerms:
                // Opens the terms page at Constants.TERMS_URL under the terms_and_condition title.
                ActivityManager.getInstance().startTitleWebView(getActivity(), getString(R.string.terms_and_condition),Constants.TERMS_URL, false);
                break;

            case R.id.layoutGoLogin:
                break;

            case R.id.layoutLater:
                if (moveFragmentListener != null) {
                    // What TYPE_MAIN selects is decided by the listener.
                    moveFragmentListener.onMove(Constants.TYPE_MAIN);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure: terms checkbox, then ID, then
     * password, then email, each with its own message (check_terms, wrong_id, wrong_pw,
     * wrong_email). With the box ticked and a bad ID, only wrong_id is shown, whatever the
     * password and email hold.
     */
    private void doJoin() {
        if (checkbox.isChecked()) {
            String userID = etID.getText().toString();
            String userPW = etPW.getText().toString();
            String userEmail = etEmail.getText().toString();

            if (AppContext.idValidation(userID)) {
                if (AppContext.passwordValidation(userPW)) {
                    if (AppContext.emailValidation(userEmail)) {
                        // Reached only when all four checks pass; the field texts are passed as
                        // typed, without trimming.
                        requestLogin(userID, userPW, userEmail);
                    } else {
                        // OnItemClick dismisses the shown dialog whatever isOK is, and OnCancel
                        // does nothing. Each failure branch below builds a listener of the same
                        // shape.
                        DialogBtnClickListener listener = new DialogBtnClickListener() {
                            @Override
                            public void OnItemClick(boolean isOK) {
                                DialogManager.dismissDialog();
                            }

                            @Override
                            public void OnCancel() {

                            }
                        };

                        DialogManager.showDialog(getActivity(), getString(R.string.join_family), getString(R.string.wrong_email), getString(R.string.confirm), null, listener);
                    }
                } else {
                    DialogBtnClickListener listener = new DialogBtnClickListener() {
                        @Override
                        public void OnItemClick(boolean isOK) {
                            DialogManager.dismissDialog();
                        }

                        @Override
                        public void OnCancel() {

                        }
                    };

                    DialogManager.showDialog(getActivity(), getString(R.string.join_family), getString(R.string.wrong_pw), getString(R.string.confirm), null, listener);
                }
            } else {
                DialogBtnClickListener listener = new DialogBtnClickListener() {
                    @Override
                    public void OnItemClick(boolean isOK) {
                        DialogManager.dismissDialog();
                    }

                    @Override
                    public void OnCancel() {

                    }
                };

                DialogManager.showDialog(getActivity(), getString(R.string.join_family), getString(R.string.wrong_id), getString(R.string.confirm), null, listener);
            }
        } else {
            // An unticked terms box stops the join before any field text is read.
            DialogBtnClickListener listener = new DialogBtnClickListener() {
                @Override
                public void OnItemClick(boolean isOK) {
                    DialogManager.dismissDialog();
                }

                @Override
                public void OnCancel() {

                }
            };

            DialogManager.showDialog(getActivity(), getString(R.string.join_family), getString(R.string.check_terms), getString(R.string.confirm), null, listener);
        }
    }

    private void requestLogin(String userID, String userPW, String userEmail) {
    }
}
