/*
 * Spinner adapter over a String array that sets the regular app font on every entry and can append
 * one string resource to each label. The closed spinner and its dropdown inflate different
 * layouts, but both are filled through a TextView with id spinnerItem.
 */
package com.fentaro.blescaleintegral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;

public class CommonSpinnerAdapter extends ArrayAdapter<String> {

    private String[] items = new String[0];
    private Context context;
    /**
     * String resource appended to every label, or -1 for none; for example, item "170" with a
     * suffix resource reading "cm" shows "170cm".
     */
    private int resNo;

    public CommonSpinnerAdapter(Context context, int textViewResourceId, String[] objects,int resNo) {
        super(context, textViewResourceId,objects);
        this.items    = objects;
        this.context  = context;
        this.resNo = resNo;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A view handed back by the spinner is reused, and only its font and text are rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_spinner_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById (R.id.spinnerItem);
        textView.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        if(resNo != -1) {
            textView.setText(items[position] + context.getString(resNo));
        }else {
            textView.setText(items[position]);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same labeling as the dropdown, applied to the layout shown while the spinner is closed.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_spinner_default, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById (R.id.spinnerItem);
        textView.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        if(resNo != -1) {
            textView.setText(items[position] + context.getString(resNo));
        }else {
            textView.setText(items[position]);
        }
        return convertView;
    }
}
