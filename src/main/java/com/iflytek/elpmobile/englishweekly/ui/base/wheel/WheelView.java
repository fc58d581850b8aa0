/*
 * Draws the TosGallery rows, then two full-width lines marking the top and bottom of the middle
 * slot where the selected row rests.
 */
package com.iflytek.elpmobile.englishweekly.ui.base.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The picker wheel: a TosGallery with two lines framing the selected row in the middle.
 */
public class WheelView extends TosGallery {

	private final Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLinePaint.setColor(Color.parseColor("#bebebe"));
		// Line thickness of 1 dp, e.g. 2 px at density 2.
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The lines are drawn after the children, so they sit on top of them.
		super.dispatchDraw(canvas);
		View selected = getSelectedView();
		// No lines are drawn while the selected row is not laid out, e.g. with an empty adapter.
		if (selected != null) {
			int rowHeight = selected.getHeight();
			// The lines follow the middle slot's position, not the row's, so they stay fixed while
			// rows scroll past them.
			float top = (getHeight() - rowHeight) / 2f;
			canvas.drawLine(0, top, getWidth(), top, mLinePaint);
			canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, mLinePaint);
		}
	}
}
