package com.fentaro.blescaleintegral.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The large round progress of the splash and home screens: RoundProgressBarMini's drawing with a
 * thicker stroke. The size comes from the layout, as onMeasure fits the radius to the view.
 */
public class RoundProgressBar extends RoundProgressBarMini {

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mReachedProgressBarHeight = dp2px(8);
	}
}
