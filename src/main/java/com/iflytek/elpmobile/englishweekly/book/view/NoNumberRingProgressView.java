/*
 * Draws a filled disc centred in the view, ringed by a 3-pixel arc that sweeps clockwise from the
 * top in proportion to progress, with no text. The constructor reads the disc radius, a stroke
 * width and two colours from the same styled attributes as the numbered variant, then builds the
 * paints. setProgress clamps the value and posts a redraw, and onDraw recomputes the centre from
 * the view size each time.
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

public class NoNumberRingProgressView extends View {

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

	public NoNumberRingProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		initVarible();
	}

	public NoNumberRingProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.customcircleprogressattr);
		mCicleRadius = typedArray.getDimension(0, 80);
		mStrokeWidth = typedArray.getDimension(1, 10);
		mCicleColor = typedArray.getColor(2, -1);
		mRingColor = typedArray.getColor(3, -1);
		typedArray.recycle();
		// Arc radius is the disc radius plus half the stroke width, e.g. 80 + 5 = 85 with the
		// defaults.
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
		// The ring's stroke is a fixed 3 pixels, independent of the stroke-width attribute.
		mRingPaint.setStrokeWidth(3);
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
			// Sweep is progress as a fraction of 100 times 360, from -90 degrees (the top); e.g.
			// 50 gives a half ring down the right side.
			canvas.drawArc(rec, -90, 360 * (mCurentProgrss / (float) (mTotalProgress)), false,
					mRingPaint);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * Clamps to 0..100 before storing, then posts a redraw, which works from any thread.
	 */
	public void setProgress(int pro) {
		if (pro < 0) {
			pro = 0;
		}else if (pro > 100) {
			pro = 100;
		}
		mCurentProgrss = pro;
		postInvalidate();
	}
	
}
