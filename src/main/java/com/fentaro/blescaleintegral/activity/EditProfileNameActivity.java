/*
 * Screen for editing a name. The current name arrives in the launching Intent and is copied into
 * the @BundleField field by BundleMapper. It is then shown pre-filled with the caret at the end
 * and the field focused. Saving only checks that the text is not empty; an empty name shows a
 * toast and the screen stays open. Opening and closing use no animation.
 */
package com.fentaro.blescaleintegral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.transfer.BundleField;
import com.fentaro.blescaleintegral.transfer.BundleMapper;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

public class EditProfileNameActivity extends CycleControllerActivity
        implements View.OnClickListener{

    /**
     * Starts as "" and is replaced by BundleMapper.fromIntent in onCreate.
     */
    @BundleField
    public String preName = "";

    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;

    @DeclareView(id = R.id.etName)
    EditText etName;

    @DeclareView(click = "this", id = R.id.btnSave)
    Button btnSave;


    @DeclareView(click = "this", id = R.id.ibBack)
    ImageButton ibBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0, 0 turns off the transition, and finish does the same, so this screen swaps in and out
        // instantly.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_edit_profile_name, true);

        // Must run before initLayout, which reads preName to fill the field.
        BundleMapper.fromIntent(this, getIntent());

        initLayout();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void initLayout(){

        tvTitle.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

        btnSave.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        etName.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

        etName.setText(preName);
        // Moves the caret to the end of the pre-filled text so typing adds to the name instead of
        // going in front of it.
        etName.setSelection(etName.getText().length());
        etName.requestFocus();
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch(vid) {
            case R.id.btnSave:
                editProfileName();
                break;
            case R.id.ibBack:
                finish();
                break;
            default:
                break;
        }
    }


    private void editProfileName() {
        String name = etName.getText().toString();
        // The text is not trimmed, so a name made only of spaces has length above zero and passes
        // this check.
        if(name == null || name.length() <= 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_empty_family_nickname), Toast.LENGTH_SHORT).show();
        }
    }
}
