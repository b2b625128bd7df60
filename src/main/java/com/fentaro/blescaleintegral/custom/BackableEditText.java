/*
 * Extends EditText so that a back key seen before the input method handles it is reported to an
 * optional listener, and the event then goes on through normal key dispatch.
 */
package com.fentaro.blescaleintegral.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackableEditText extends EditText{
    private EditTextImeBackListener mOnImeBack;

    public BackableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackableEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // No key action is checked, so both the down and the up event of one back press reach the
        // listener.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mOnImeBack != null) {
            //用户自己处理事件的回调接口
            mOnImeBack.onImeBack(true);
        }
        // The event is handed to regular key dispatch whether or not a listener is set.
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {

        void onImeBack(boolean isBack);
    }
}
