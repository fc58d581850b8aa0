/*
 * Clips whatever the ImageView draws to a rounded rectangle that covers the whole view. The
 * constructor reads the two corner radii once and prepares a mask paint. onDraw then paints the
 * image into an offscreen layer and draws the rounded rectangle over it with that paint, so only
 * pixels inside the corners survive the merge.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.iflytek.elpmobile.englishweekly.R;

/**
 * ImageView with rounded corners. The corner radii come from the roundwidth / roundheight
 * attributes (default 5dp each).
 */
public class RoundAngleImageView extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float roundWidth;
	private float roundHeight;

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float def = 5 * getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundwidth, def);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundheight, def);
		a.recycle();
		// DST_IN keeps the pixels already in the layer only where the rounded rectangle is opaque,
		// so everything outside the corners becomes transparent.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		rect.set(0, 0, w, h);
		// The image is drawn into its own layer, then only the part under the rounded rectangle
		// is kept.
		int layer = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		canvas.drawRoundRect(rect, roundWidth, roundHeight, maskPaint);
		canvas.restoreToCount(layer);
	}
}
