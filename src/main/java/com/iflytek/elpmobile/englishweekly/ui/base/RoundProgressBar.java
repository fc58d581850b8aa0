/*
 * Shows either the ImageView's own image or, once progress is set, a grey track with a coloured
 * arc that grows clockwise and an optional centred percentage. Style values are read once in the
 * constructor. setDefault and setProgress only change showDefault and the progress, and onDraw
 * picks which look to paint from that flag. The progress fields are volatile and setProgress
 * redraws through postInvalidate, so a worker thread can report progress directly.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.iflytek.elpmobile.englishweekly.R;

/**
 * Download button that turns into a progress ring. setDefault shows the button image; setProgress
 * replaces it with a ring (and the percentage, if textIsDisplayable) until setDefault is called
 * again. setProgress may be called from any thread.
 */
public class RoundProgressBar extends ImageView {

	private final Paint paint = new Paint();
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;

	/**
	 * Volatile so that writes from a worker thread in setProgress are seen by onDraw on the UI
	 * thread.
	 */
	private volatile int progress = 0;
	/** true while the button image is shown instead of the ring */
	private volatile boolean showDefault = true;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFDDDDDD);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF0E705E);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_rtextColor, roundProgressColor);
		textSize = a.getDimension(R.styleable.RoundProgressBar_rtextSize, 11 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		a.recycle();
		// A max of zero or less would divide by zero in onDraw, so it falls back to 100.
		if (max <= 0) {
			max = 100;
		}
	}

	/**
	 * Shows the given image (the download button) and resets the progress to 0.
	 */
	public void setDefault(int drawableId) {
		progress = 0;
		showDefault = true;
		// Setting the image is view work, so unlike setProgress this belongs on the UI thread.
		setImageResource(drawableId);
		invalidate();
	}

	/**
	 * Progress from 0 to max (100 by default); values outside are clamped.
	 */
	public void setProgress(int value) {
		// Clamped so the arc never sweeps past a full circle or backwards; with max 100, a value
		// of 130 draws as 100 and -5 as 0.
		progress = Math.max(0, Math.min(max, value));
		showDefault = false;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (showDefault) {
			super.onDraw(canvas);
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke is centred on the circle's path, so half its width comes off the radius to
		// keep it inside the view: a 40 by 40 view with a 3 px stroke gives radius 18.5, the
		// stroke spanning 17 to 20 px from the centre.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		// From 12 o'clock, clockwise.
		paint.setColor(roundProgressColor);
		// The sweep is progress's share of a full turn: progress 25 of max 100 sweeps 90 degrees.
		canvas.drawArc(oval, 270, 360f * progress / max, false, paint);

		if (textIsDisplayable) {
			// Integer arithmetic rounds down: progress 1 of max 3 shows 33%.
			String text = (progress * 100 / max) + "%";
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Ascent is negative and descent positive, so subtracting their mean moves the
			// baseline down until the glyphs sit centred on cy.
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
