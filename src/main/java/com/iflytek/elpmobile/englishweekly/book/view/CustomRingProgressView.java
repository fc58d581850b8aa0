/*
 * Draws a filled disc centred in the view, ringed by a 3-pixel arc that sweeps clockwise from the
 * top in proportion to progress, with white percentage text in the middle. The constructor reads
 * the disc radius, a stroke width and two colours from styled attributes, derives the arc radius,
 * then builds the paints. setProgress clamps the value and schedules a redraw, and onDraw
 * recomputes the centre from the current size on each pass.
 */
package com.iflytek.elpmobile.englishweekly.book.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.elpmobile.englishweekly.R;

public class CustomRingProgressView extends View {

	int mCicleColor;
	float mCicleRadius;
	float mStrokeWidth;
	int mRingColor;
	float mRingRadius;
	float mCicleCenterX;
	float mCicleCenterY;
	float mTxtWidth;
	float mTxtHeignt;
	Paint mCiclePaint = null;
	Paint mRingPaint = null;
	Paint mTextPaint = null;
	Paint mOutRingPaint = null;
	int mTotalProgress = 100;
	int mCurentProgrss = 0;

	public CustomRingProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		initVarible();
	}

	public CustomRingProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.customcircleprogressattr);
		// Attributes are read by index 0 to 3 of the styleable; defaults are 80 and 10 pixels, and
		// colour -1, which is opaque white.
		mCicleRadius = typedArray.getDimension(0, 80);
		mStrokeWidth = typedArray.getDimension(1, 10);
		mCicleColor = typedArray.getColor(2, -1);
		mRingColor = typedArray.getColor(3, -1);
		typedArray.recycle();
		// The arc circle sits half a stroke width outside the disc, e.g. 80 + 10 / 2 = 85.
		mRingRadius = mCicleRadius + mStrokeWidth / 2;
	}

	private void initVarible() {
		mCiclePaint = new Paint();
		mCiclePaint.setColor(mCicleColor);
		mCiclePaint.setAntiAlias(true);
		mCiclePaint.setStyle(Paint.Style.FILL);

		mRingPaint = new Paint();
		mRingPaint.setColor(mRingColor);
		mRingPaint.setAntiAlias(true);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(3);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setARGB(255, 255, 255, 255);
		mTextPaint.setTextSize(mCicleRadius - 3);

		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative, so descent minus ascent gives the full text height, rounded up.
		mTxtHeignt = (int) Math.ceil(fm.descent - fm.ascent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCicleCenterX = getWidth() / 2;
		mCicleCenterY = getHeight() / 2;
		canvas.drawCircle(mCicleCenterX, mCicleCenterY, mCicleRadius,
				mCiclePaint);
		if (mCurentProgrss >= 0) {
			RectF rec = new RectF();
			rec.left = mCicleCenterX - mRingRadius;
			rec.top = mCicleCenterY - mRingRadius;
			rec.right = mCicleCenterX + mRingRadius;
			rec.bottom = mCicleCenterY + mRingRadius;
			// The float cast avoids integer division; e.g. progress 25 of 100 gives 360 * 0.25 =
			// 90 degrees starting at -90, the top.
			canvas.drawArc(rec, -90, 360 * (mCurentProgrss / (float) (mTotalProgress)), false,
					mRingPaint);
			String showTxt = mCurentProgrss + "%";
			mTxtWidth = mTextPaint.measureText(showTxt, 0, showTxt.length());
			// Text is centred horizontally by half its measured width; the baseline is pushed down
			// a quarter of the text height to sit near the vertical centre.
			canvas.drawText(showTxt, mCicleCenterX - mTxtWidth / 2,
					mCicleCenterY + mTxtHeignt / 4, mTextPaint);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * Values are clamped to 0..100, so -5 draws as 0% and 130 as a full circle.
	 */
	public void setProgress(int pro) {
		if (pro < 0) {
			pro = 0;
		}else if (pro > 100) {
			pro = 100;
		}
		mCurentProgrss = pro;
		// postInvalidate may be called from a non-UI thread.
		postInvalidate();
	}
	
}
