/*
 * ProgressBar drawn as a ring: a full circle in the unreached color, an arc from the top sweeping
 * by progress/max of 360 degrees in lineColor, and round dots at the arc's start and end.
 * onMeasure makes the view square and derives the radius from it, and onDraw relies on that radius
 * and on the stroke margin it computes. The dot paints start with color 0, which is transparent,
 * until setDotColor.
 */
package com.fentaro.blescaleintegral.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.fentaro.blescaleintegral.R;

public class RoundProgressBarMini extends ProgressBar {

	private int lineColor = 0;
	private int dotColor = 0;

	public RoundProgressBarMini(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBarMini(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// Field initializers have run by now, so the unreached height is dp2px(2); at density 3
		// that is 6 px, giving a reached height of 15 px.
		this.mReachedProgressBarHeight = (int) (this.mUnReachedProgressBarHeight * 2.5f);
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		// Keeps the 30 dp default radius when the attribute is absent; onMeasure later replaces
		// it.
		this.mRadius = (int) attributes.getDimension(8, this.mRadius);
		attributes.recycle();
		this.lineColor = getResources().getColor(R.color.circle_reach);
		this.dotColor = getResources().getColor(R.color.circle_reach);
		this.mPaint.setStyle(Paint.Style.STROKE);
		this.mPaint.setAntiAlias(true);
		this.mPaint.setDither(true);
		this.mPaint.setStrokeCap(Paint.Cap.ROUND);

		// The dot paints share the reached stroke width so their round caps match the arc's
		// thickness.
		sPaint = new Paint();
		sPaint.setStyle(Paint.Style.STROKE);
		sPaint.setStrokeWidth(mReachedProgressBarHeight);
		sPaint.setStrokeCap(Paint.Cap.ROUND);
		sPaint.setColor(0);
		ePaint = new Paint();
		ePaint.setStyle(Paint.Style.STROKE);
		ePaint.setStrokeWidth(mReachedProgressBarHeight);
		ePaint.setStrokeCap(Paint.Cap.ROUND);
		ePaint.setColor(0);
	}

	private static final int DEFAULT_TEXT_COLOR = 0xFF236CCC;
	private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;
	private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 2;
	private static int DEFAULT_COLOR_UNREACHED_COLOR = 0xFFD3D6DA;
	protected int mRealWidth;

	protected Paint mPaint = new Paint();
	private Paint sPaint, ePaint;

	/**
	 * the color of reached progress bar
	 */
	protected int mReachedBarColor = DEFAULT_TEXT_COLOR;
	/**
	 * the progress area bar height
	 */
	protected int mReachedProgressBarHeight = dp2px(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
	/**
	 * the color of unreached progress bar
	 */
	protected int mUnReachedBarColor = DEFAULT_COLOR_UNREACHED_COLOR;
	/**
	 * the progress unreached bar height
	 */
	protected int mUnReachedProgressBarHeight = dp2px(DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
	/**
	 * The radius of the drawn circle
	 */
	private int mRadius = dp2px(30);
	/**
	 * the largest stroke width plus a margin, reserved around the circle
	 */
	private int mMaxPaintWidth;

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		mRealWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
		// Half of this margin is kept on each side so the stroke, centered on the radius, fits
		// inside; at density 3 it is 15 + 24 = 39 px.
		mMaxPaintWidth = Math.max(mReachedProgressBarHeight,
				mUnReachedProgressBarHeight) + dp2px(8);

		int expect = mRadius * 2 + mMaxPaintWidth + getPaddingLeft()
				+ getPaddingRight();
		// resolveSize takes an exact spec as given, caps the size at an at-most spec and uses the
		// expected size when unconstrained.
		int width = resolveSize(expect, widthMeasureSpec);
		int height = resolveSize(expect, heightMeasureSpec);

		int realWidth = Math.min(width, height);
		// The smaller side keeps the view square, and the radius is refit to it: a 300 px side
		// without padding and a 39 px margin gives (300 - 39) / 2 = 130.
		mRadius = (realWidth - getPaddingLeft() - getPaddingRight() - mMaxPaintWidth) / 2;
		setMeasuredDimension(realWidth, realWidth);
	}

	/**
	 * The new color is used on the next draw.
	 */
	public void setLineColor(int color) {
		this.lineColor = color;
	}

	public void setDotColor(int color) {
		this.dotColor = color;
		sPaint.setColor(this.dotColor);
		ePaint.setColor(this.dotColor);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();

		// Shifts the origin so the circle's bounding box, 0 to 2 * mRadius, sits inside the
		// padding and half margin.
		canvas.translate(getPaddingLeft() + mMaxPaintWidth / 2, getPaddingTop()
				+ mMaxPaintWidth / 2);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mReachedProgressBarHeight);
		mPaint.setColor(getResources().getColor(R.color.circle_unreach));
		canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
		// start the arc at the top of the circle
		canvas.rotate(
				270,
				canvas.getWidth() / 2 - (getPaddingLeft() + mMaxPaintWidth / 2),
				canvas.getHeight() / 2
						- (getPaddingTop() + mMaxPaintWidth / 2));
		mPaint.setColor(lineColor);
		mPaint.setStrokeWidth(mReachedProgressBarHeight);
		// For example, progress 25 of max 100 gives a 90 degree sweep.
		float sweepAngle = getProgress() * 1.0f / getMax() * 360;
		canvas.drawArc(new RectF(0, 0, mRadius * 2, mRadius * 2), 0,
				sweepAngle, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		// Round-capped short arcs draw dots at 0 degrees and at the arc end. Their span in degrees
		// is dp2px(1) / 4, so 0.75 at density 3 and 1 at density 4.
		canvas.drawArc(new RectF(0, 0, mRadius * 2, mRadius * 2),
				-(dp2px(1) / 4f), dp2px(1) / 4f, false, sPaint);
		canvas.drawArc(new RectF(0, 0, mRadius * 2, mRadius * 2), sweepAngle
				- dp2px(1) / 4f, dp2px(1) / 4f, false, ePaint);
		// Undoes both the translation and the rotation for later drawing.
		canvas.restore();
	}

	/**
	 * Truncates toward zero, so 1 dp at density 2.625 becomes 2 px.
	 */
	protected int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
