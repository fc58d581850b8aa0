/*
 * Turns raw touch events into three callbacks on an OnGestureListener: onScale from a platform
 * ScaleGestureDetector, onDrag for movement of the fingers' mean point once it passes the touch
 * slop, and onFling when a drag ends fast enough. Every event goes to the scale detector first,
 * and drags are held back while a pinch is in progress. The listener must be set before touches
 * arrive, since the callbacks call it without a check.
 */
package com.iflytek.elpmobile.englishweekly.ui.base.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Reports pinches as scale factors, and drags and flings of the fingers' mean point.
 */
public class ScaleDragDetector implements GestureDetector
{
	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private final float mMinimumVelocity;
	private OnGestureListener mListener;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;
	private float mLastTouchX;
	private float mLastTouchY;

	public ScaleDragDetector(Context context)
	{
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener()
				{
					@Override
					public boolean onScale(ScaleGestureDetector detector)
					{
						float scaleFactor = detector.getScaleFactor();
						// A degenerate pinch can yield a factor that is not a number or is
						// infinite; such steps are skipped so the listener's matrix never takes
						// them.
						if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
						{
							return false;
						}
						mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean isScaling()
	{
		return mScaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		mScaleDetector.onTouchEvent(ev);

		// The mean point of the fingers that stay down.
		int action = ev.getActionMasked();
		// On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out by
		// index: fingers at x 100 and 300 give 200 while both are down, and 100 as the second
		// lifts.
		int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < ev.getPointerCount(); i++)
		{
			if (i != skipIndex)
			{
				x += ev.getX(i);
				y += ev.getY(i);
				count++;
			}
		}
		if (count > 0)
		{
			x /= count;
			y /= count;
		}

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mLastTouchX = x;
				mLastTouchY = y;
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The mean point jumps when a finger comes or goes: start again from there.
				mLastTouchX = x;
				mLastTouchY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mLastTouchX;
				float dy = y - mLastTouchY;
				if (!mIsDragging)
				{
					// Once the mean point has moved a touch-slop distance from its last point,
					// dragging starts and stays on until the gesture ends; the first drag reports
					// that whole distance.
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging)
				{
					// During a pinch the mean point still moves but no drag is sent; the last
					// point keeps updating, so no jump is reported when the pinch ends.
					if (!mScaleDetector.isInProgress())
					{
						mListener.onDrag(dx, dy);
					}
					mLastTouchX = x;
					mLastTouchY = y;
					if (mVelocityTracker != null)
					{
						mVelocityTracker.addMovement(ev);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsDragging && mVelocityTracker != null)
				{
					mVelocityTracker.addMovement(ev);
					// Velocity in pixels per second.
					mVelocityTracker.computeCurrentVelocity(1000);
					float vX = mVelocityTracker.getXVelocity();
					float vY = mVelocityTracker.getYVelocity();
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity)
					{
						// Velocities are negated for the listener, whose fling scroller counts
						// positions opposite to the finger's motion.
						mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
					}
				}
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				recycleVelocityTracker();
				break;
		}
		return true;
	}

	private void recycleVelocityTracker()
	{
		if (mVelocityTracker != null)
		{
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		// Resetting here means a new gesture must pass the slop again before it drags.
		mIsDragging = false;
	}
}
