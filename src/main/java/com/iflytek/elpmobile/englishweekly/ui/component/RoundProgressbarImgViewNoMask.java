/*
 * Draws the same clockwise progress ring as the masked variant, but thinner and with no overlay.
 * Because onDraw never changes the Paint, it is configured once in the constructor. setProgress
 * clamps to 0–100 before requesting a redraw.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundProgressbarImgViewNoMask extends ImageView {
	
	// 画笔
	private Paint paint;
	// 进度
	private int mProgress = 0;
	private Context mContext;
	
	private int roundWidth = 5; // 圆弧宽度
	private int borderDistance = 0; //border距离
	
	public RoundProgressbarImgViewNoMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// 画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, 14, 112, 94); // 设置进度颜色
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
	}
	
	public RoundProgressbarImgViewNoMask(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 画进度圆弧
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Integer division makes roundWidth / 2 equal 2. A view 100 wide therefore gets radius 50
		// − 2 − 0 = 48 and bounds from 3 to 97.
		int radius = centre - roundWidth / 2 - borderDistance; // 圆环的半径
		
		RectF oval = new RectF(centre - radius + 1, centre - radius + 1, centre
				+ radius - 1, centre + radius - 1); // 用于定义的圆弧的形状和大小的界限
		// Progress 50 draws a half circle, 180 degrees clockwise from the top.
		canvas.drawArc(oval, 270, (int) (mProgress * 3.6), false, paint); // 根据进度画圆弧
	}

	/**
	 * 设置进度，限制在0到100之间
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Out-of-range input is clamped: −5 becomes 0 and 130 becomes 100. postInvalidate allows
		// this to be called from a non-UI thread.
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
