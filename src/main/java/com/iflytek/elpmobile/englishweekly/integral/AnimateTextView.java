/*
 * A TextView that stores a start x position, an animation duration and a start time, each set
 * through its own setter. Its constructors pass straight through to TextView, and none of these
 * values is read in this class.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimateTextView extends TextView {
	
	private float startX;
	/**
	 * Holds 1 until setAnimateDuration replaces it.
	 */
	private long animateDuration = 1;
	long startTime;

	Paint paint;
	Bitmap temp;
	Canvas tempCanvas;
	
	public AnimateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimateTextView(Context context) {
		super(context);
	}

	public AnimateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The int argument is widened into the float field, so positions set here are always whole
	 * pixels.
	 */
	public void setStartX(int startX) {
		this.startX = startX;
	}

	public void setAnimateDuration(long animateDuration) {
		this.animateDuration = animateDuration;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
}
