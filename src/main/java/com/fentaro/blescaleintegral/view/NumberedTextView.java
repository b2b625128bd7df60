/*
 * TextView that counts its shown number toward a target. setNumber stores the target, sets the
 * step to one thirtieth of it and posts a message; each handled message adds the step, shows the
 * value with one decimal and reposts after 10 ms until the value passes the target. It then shows
 * the target exactly and resets the current value to 0, so the next run starts from 0 unless
 * setPreviousNumber sets a start.
 */
package com.fentaro.blescaleintegral.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberedTextView extends TextView {

	/**
	 * Value the steps add to; reset to 0 after each finished run.
	 */
	private double preNumber = 0;
	private double destNumber = 0;
	private double increaseAmount = 10;
	/**
	 * 发送消息的Handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			preNumber = preNumber + increaseAmount;
			// 判断值是否超出或者低于最大值
			if (increaseAmount > 0) {
				if (preNumber > destNumber) {
					preNumber = destNumber;
					NumberedTextView.this.setText(String.format("%.1f",
							preNumber));
					preNumber = 0;
				} else {
					// 格式化浮点型数据
					NumberedTextView.this.setText(String.format("%.1f",
							preNumber));
					handler.sendEmptyMessageDelayed(-1, 10);
				}
			} else {
				if (preNumber < destNumber) {
					preNumber = destNumber;
					NumberedTextView.this.setText(String.format("%.1f",
							preNumber));
					preNumber = 0;
				} else {
					// 格式化浮点型数据
					NumberedTextView.this.setText(String.format("%.1f",
							preNumber));
					handler.sendEmptyMessageDelayed(-1, 10);
				}
			}

		}
	};

	public NumberedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		destNumber = 0.0;
		this.setText("0.0");

	}

	public NumberedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		destNumber = 0.0;
		this.setText("0.0");
	}

	public NumberedTextView(Context context) {
		super(context);
		destNumber = 0.0;
		this.setText("0.0");
	}

	/**
	 * 设置目标值，分30步以动画方式显示到该值
	 * 
	 * @param number
	 *            最终的目标值
	 */
	public void setNumber(double number) {
		// A new target ends the steps still posted for the previous one.
		handler.removeMessages(-1);
		// A zero step would never pass a zero target, so zero is shown at once.
		if (number == 0) {
			destNumber = 0;
			this.setText("0.0");
		} else {
			destNumber = number;
			// The step depends only on the target, not the start: 0 to 6 takes 30 steps of 0.2,
			// while a start of 10 with target 6 overshoots on the first step and shows 6.
			this.increaseAmount = destNumber / 30;
			handler.sendEmptyMessageDelayed(-1, 10);
		}
	}

	public double getNumber() {
		return destNumber;
	}

	/**
	 * 设置动画的初始值
	 * 
	 * @param number
	 *            初始值
	 */
	public void setPreviousNumber(double number) {
		preNumber = number;
		// Shows the raw double, e.g. "12.0", not the one-decimal format.
		this.setText(preNumber + "");
	}
}
