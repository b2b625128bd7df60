/*
 * A form screen for entering a weight sample. Two spinners list the years 2000 to 2020 and the
 * months 1 to 12 and record the selected index of each. The register button requires a date string
 * of exactly 12 characters and a weight that parses as a double before it passes both to
 * doRegister. Each failed check shows a short toast.
 */
package com.fentaro.blescaleintegral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.adapter.CommonSpinnerAdapter;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

public class InsertSampleActivity extends CycleControllerActivity implements View.OnClickListener {


    @DeclareView(id = R.id.spinYear)
    Spinner spinYear;
    @DeclareView(id = R.id.spinMonth)
    Spinner spinMonth;
    @DeclareView(id = R.id.etDate)
    EditText etDate;
    @DeclareView(id = R.id.etWeight)
    EditText etWeight;
    @DeclareView(click = "this", id = R.id.btnRandom)
    Button btnRandom;
    @DeclareView(click = "this", id = R.id.btnRegister)
    Button btnRegister;

    /**
     * Indices into the arrays that getYear and getMonth build. Both methods always rebuild the
     * same order, so an index maps to the same label every time. They start at 0, the first entry.
     */
    private int yearPos = 0;
    private int monthPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_sample, true);
        initLayout();


    }


    private void initLayout() {
        CommonSpinnerAdapter yearAdapter = new CommonSpinnerAdapter(this, android.R.layout.simple_spinner_item, getYear(), R.string.year);
        spinYear.setAdapter(yearAdapter);
        spinYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the position in getYear's array; for example, 5 selects "2005".
                yearPos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        CommonSpinnerAdapter monthAdapter = new CommonSpinnerAdapter(this, android.R.layout.simple_spinner_item, getMonth(), R.string.month);
        spinMonth.setAdapter(monthAdapter);
        spinMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                monthPos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    private String[] getYear() {
        // 21 entries: i runs from 0 to 20 and gives "2000" through "2020", so an index equals the
        // year minus 2000.
        String[] list = new String[21];
        for (int i = 0; i < 21; i++) {
            list[i] = (2000 + i)+"";
        }
        return list;
    }

    private String[] getMonth() {
        String[] list = new String[12];
        for (int i = 0; i < 12; i++) {
            // Labels are 1-based: index 0 becomes "1" and index 11 becomes "12".
            list[i] = (i+1)+"";
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                checkRegister();
                break;

            case R.id.btnRandom:
                randomRegister();
                break;

        }
    }

    private void checkRegister() {
        String date = etDate.getText().toString();
        String weight = etWeight.getText().toString();
        // Only the length is checked, not whether the characters are digits or form a real date.
        // Any 12-character text passes to the weight parse.
        if (date != null && date.length() == 12) {

            try {
                // parseDouble accepts text such as "70.5", and also tolerates surrounding spaces.
                // Empty or non-numeric text such as "70kg" throws, and the catch then shows the
                // weight toast.
                doRegister(date, Double.parseDouble(weight));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "몸무게가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "날짜 형식이 올바르지 않습니다. ex) yyyyMMddHHmmSS", Toast.LENGTH_SHORT).show();
        }

    }


    private void randomRegister(){
        String year = getYear()[yearPos];
        String month = getMonth()[monthPos];
    }


    private int getDate(int month) {
        switch (month) {
            case 1:
                return 31;
            case 2:
                return 28;
            case 3:
                return 31;
            case 4:
                return 30;
            case 5:
                return 31;
            case 6:
                return 30;
            case 7:
                return 31;
            case 8:
                return 31;
            case 9:
                return 30;
            case 10:
                return 31;
            case 11:
                return 30;
            case 12:
                return 31;
        }
        return 30;
    }

    private void doRegister(String date, double weight) {

    }


}
