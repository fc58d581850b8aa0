/*
 * Draws the scan overlay from CameraManager.getFramingRect, so the square on screen is the same
 * one cropped from preview frames for decoding. Nothing is drawn until setCameraManager has been
 * called. While scanning, each draw moves the laser line and schedules a redraw 20 ms later, and
 * this keeps the animation going.
 */
package com.iflytek.elpmobile.englishweekly.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.zxing.camera.CameraManager;

/**
 * 盖在预览上的取景框：框外半透明遮罩，框线，以及在框内上下移动的扫描线。
 * stopScan 之后扫描线停下，不再重绘。
 */
public final class ViewfinderView extends View {

	/**
	 * Redraw delay in ms and laser step in px, which gives at most about 250 px of travel per
	 * second.
	 */
	private static final long ANIMATION_DELAY = 20L;
	private static final int LASER_STEP = 5;
	private static final int LASER_HEIGHT = 3;
	private static final int FRAME_WIDTH = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private CameraManager cameraManager;
	private boolean scanning = true;
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		invalidate();
	}

	/**
	 * 重新开始扫描（扫描线动起来）。
	 */
	public void drawViewfinder() {
		scanning = true;
		invalidate();
	}

	/**
	 * 停止扫描线的动画。
	 */
	public void stopScan() {
		scanning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setColor(maskColor);
		// Four rectangles cover everything outside the square: full-width bands above and below
		// it, and side pieces level with it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		// The frame lines lie inside the square's edges, each FRAME_WIDTH pixels thick.
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + FRAME_WIDTH, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + FRAME_WIDTH, frame.bottom, paint);
		canvas.drawRect(frame.right - FRAME_WIDTH, frame.top, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - FRAME_WIDTH, frame.right, frame.bottom, paint);

		if (scanning) {
			// The offset wraps within the square, and Math.max keeps the divisor at least 1.
			// Example: a 675 px square gives offsets 5, 10, up to 670, then 3, 8, and so on,
			// because the modulus is 672.
			laserOffset = (laserOffset + LASER_STEP) % Math.max(1, frame.height() - LASER_HEIGHT);
			paint.setColor(laserColor);
			int top = frame.top + laserOffset;
			canvas.drawRect(frame.left + FRAME_WIDTH, top, frame.right - FRAME_WIDTH, top + LASER_HEIGHT, paint);
			// Invalidates only the square's area for the next animation step.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
