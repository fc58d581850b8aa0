/*
 * Draws the score ring entirely in onDraw from four fields that the setters change. Each setter
 * only stores its value and calls postInvalidate, so the new look appears on the next frame. All
 * sizes come from the current width and height, so the ring fits the smaller side.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Score ring of the hot-topic score dialog: a full ring in the round colour, an arc from twelve
 * o'clock clockwise in the progress colour for progress 0 to 100, and a text in the middle.
 */
public class ScoreRoundBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mRoundColor = Color.LTGRAY;
	private int mRoundProgressColor = Color.GREEN;
	private int mProgress = 0;
	private String mText = "";

	public ScoreRoundBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextContent(String text) {
		// Null becomes empty text, so measureText and drawText in onDraw never receive null.
		mText = text == null ? "" : text;
		postInvalidate();
	}

	public void setRoundColor(int color) {
		mRoundColor = color;
		postInvalidate();
	}

	public void setRoundProgressColor(int color) {
		mRoundProgressColor = color;
		postInvalidate();
	}

	/**
	 * Clamped to 0..100. postInvalidate lets it be called from any thread.
	 */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float stroke = Math.min(cx, cy) / 8;
		// The stroke is kept inside the view: a 200 px view gives radius 100 - 12.5 / 2.
		float radius = Math.min(cx, cy) - stroke / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(mRoundProgressColor);
		// The sweep is in degrees starting at -90, which is twelve o'clock. Progress 25 gives 90
		// degrees and ends at three o'clock; progress 100 closes the ring.
		canvas.drawArc(oval, -90, 360 * mProgress / 100f, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(radius * 0.8f);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Text size is 0.8 of the radius. x moves left by half the text width, and the baseline
		// moves down by half of ascent plus descent, so the glyphs are centred on cy.
		canvas.drawText(mText, cx - mPaint.measureText(mText) / 2, cy - (fm.ascent + fm.descent) / 2, mPaint);
	}
}
