/*
 * Paints a progress ring that runs clockwise from the top and, optionally, a translucent filled
 * disc over it. setProgress clamps its input to 0–100 and requests a redraw. onDraw turns the
 * value into a sweep of progress × 3.6 degrees, and super.onDraw is not called.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundProgressBarImageView extends ImageView {
	
	// 画笔
	private Paint paint;
	// 进度
	private int mProgress = 0;
	private Context mContext;
	
	private int roundWidth = 10; // 圆弧宽度
	private int borderDistance = 0; //border距离
	private boolean needMask = true; //遮罩
	
	public RoundProgressBarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	public RoundProgressBarImageView(Context context) {
		this(context, null);
	}
	
	public RoundProgressBarImageView(Context context, boolean needMask) {
		this(context, null);
		this.needMask = needMask;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画进度圆弧
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// The y centre reuses the x value, so the ring is centred only in a square view. For a
		// width of 100: centre is 50 and radius is 50 − 5 − 0 = 45.
		int radius = centre - roundWidth / 2 - borderDistance; // 圆环的半径
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, 14, 112, 94); // 设置进度颜色
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		// Insets the bounds by one pixel on each side, so radius 45 gives bounds from 6 to 94.
		RectF oval = new RectF(centre - radius + 1, centre - radius + 1, centre
				+ radius - 1, centre + radius - 1); // 用于定义的圆弧的形状和大小的界限
		// The start angle of 270 is the top. Progress 25 sweeps 90 degrees, and 100 sweeps a full
		// circle.
		canvas.drawArc(oval, 270, (int) (mProgress * 3.6), false, paint); // 根据进度画圆弧
		
		// The disc is drawn after the arc and covers the whole width. It changes the shared Paint,
		// which is why the stroke style and colour are reset at the start of every draw.
		if (needMask && mProgress > 0) { // 画圆形阴影遮罩
			paint.setStyle(Paint.Style.FILL);
			paint.setARGB(192, 18, 234, 192);
			paint.setStrokeWidth(centre); 
			canvas.drawCircle(centre, centre, centre, paint);
		}
	}

	/**
	 * 设置进度，限制在0到100之间
	 * @param progress
	 */
	public void setProgress(int progress) {
		if (progress > 100) {
			mProgress = 100;
		} else if (progress < 0) {
			mProgress = 0;
		} else {
			mProgress = progress;
		}
		
		postInvalidate();
	}

}
