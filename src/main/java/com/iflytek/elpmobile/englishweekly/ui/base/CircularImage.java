/*
 * Crops the ImageView's normal drawing to a circle in onDraw with a Porter-Duff mask. Only the
 * (Context, AttributeSet) constructor exists.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to the largest circle centred in the view (head
 * portraits).
 */
public class CircularImage extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// DST_IN keeps the layer's pixels where the circle is drawn and clears the rest.
		// Anti-aliasing smooths the edge.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The image is drawn into its own layer, then only the part under the circle is kept.
		int layer = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		// The radius is half the shorter side. A 200x120 view gets radius 60 centred at (100, 60),
		// so 40 px on the left and right are cut away.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, maskPaint);
		canvas.restoreToCount(layer);
	}
}
