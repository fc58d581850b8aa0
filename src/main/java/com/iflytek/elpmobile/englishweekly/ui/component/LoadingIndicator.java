package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.utils.DensityUtil;

/**
 * Spinner of LoadingView: twelve dots on a circle, the brightest one moving clockwise every
 * 80 ms between start and stop. It only turns while its overlay (the parent) is visible.
 */
class LoadingIndicator extends View {

	private static final int DOTS = 12;
	private final ViewGroup mParent;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mSize;
	private int mHead = 0;
	private boolean mRunning = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mRunning && mParent.getVisibility() == View.VISIBLE) {
				mHead = (mHead + 1) % DOTS;
				invalidate();
				postDelayed(this, 80);
			}
		}
	};

	LoadingIndicator(ViewGroup parent, Context context) {
		super(context);
		mParent = parent;
		mSize = DensityUtil.dip2px(context, 40);
		mPaint.setColor(0xff808080);
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			post(mTick);
		}
	}

	public void stop() {
		mRunning = false;
		removeCallbacks(mTick);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		float dot = r / 6;
		for (int i = 0; i < DOTS; i++) {
			// The head dot is opaque; the ones behind it fade out.
			int age = (mHead - i + DOTS) % DOTS;
			mPaint.setAlpha(255 - age * 200 / DOTS);
			double a = 2 * Math.PI * i / DOTS - Math.PI / 2;
			canvas.drawCircle(cx + (float) Math.cos(a) * (r - dot), cy + (float) Math.sin(a) * (r - dot), dot, mPaint);
		}
	}
}
