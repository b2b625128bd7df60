package com.fentaro.blescaleintegral.listener;

public interface DialogBtnClickListener {
    /**
     * isPositive is true for the positive button and false for the negative one.
     */
    void OnItemClick(boolean isPositive);

    void OnCancel();
}
