/*
 * Makes an ImageView zoomable by driving its image matrix. Touches reach onTouch, which feeds a
 * platform GestureDetector (long press, double tap) and a ScaleDragDetector. The detector calls
 * back onScale, onDrag and onFling, and these change the user matrix mSuppMatrix. Every change
 * goes through checkAndDisplayMatrix, which shifts mSuppMatrix to keep the image in bounds and
 * installs base times supp as the view's matrix. Layout changes and new drawables refit the base
 * matrix and reset the zoom; after cleanup, setScale, update, onTouch and onGlobalLayout return
 * early.
 */
package com.iflytek.elpmobile.englishweekly.ui.base.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import com.iflytek.elpmobile.englishweekly.ui.base.photoview.gestures.GestureDetector;
import com.iflytek.elpmobile.englishweekly.ui.base.photoview.gestures.OnGestureListener;
import com.iflytek.elpmobile.englishweekly.ui.base.photoview.gestures.ScaleDragDetector;

/**
 * Makes an ImageView zoomable: pinch to zoom (1x to 3x), drag and fling to pan. The image is
 * fitted to the view (base matrix); the user's zoom and pan are a second matrix on top, kept so
 * that the image never leaves an edge of the view open and is centred when smaller than it.
 */
public class PhotoViewAttacher implements IPhotoView, View.OnTouchListener, OnGestureListener,
		ViewTreeObserver.OnGlobalLayoutListener
{
	/**
	 * Bounds for the scale of mSuppMatrix alone; 1.0 is the fitted image, so the user can enlarge
	 * it up to three times but never keeps it below the fit once the fingers lift.
	 */
	static final float MIN_SCALE = 1.0f;
	static final float MAX_SCALE = 3.0f;

	private ImageView mImageView;
	private final android.view.GestureDetector mGestureDetector;
	private final GestureDetector mScaleDragDetector;
	/**
	 * Base fits the drawable into the view, supp holds the user's zoom and pan in view pixels, and
	 * draw is their product, rebuilt on each use.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Scratch array for reading matrix values, reused so that scale queries do not allocate.
	 */
	private final float[] mMatrixValues = new float[9];
	private View.OnLongClickListener mLongClickListener;
	private FlingRunnable mCurrentFlingRunnable;
	/**
	 * Last seen view bounds, compared in onGlobalLayout so the image is refitted only when they
	 * change.
	 */
	private int mIvTop, mIvRight, mIvBottom, mIvLeft;

	public PhotoViewAttacher(ImageView imageView)
	{
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		// The MATRIX scale type makes the ImageView draw with the matrix set here instead of
		// fitting the image itself.
		imageView.setScaleType(ScaleType.MATRIX);

		mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
		mScaleDragDetector.setOnGestureListener(this);
		mGestureDetector = new android.view.GestureDetector(imageView.getContext(),
				new android.view.GestureDetector.SimpleOnGestureListener()
				{
					@Override
					public void onLongPress(MotionEvent e)
					{
						if (mLongClickListener != null && mImageView != null)
						{
							mLongClickListener.onLongClick(mImageView);
						}
					}
				});
		// Fits whatever drawable the view already has; if the view has no size yet, onGlobalLayout
		// fits it again once it does.
		update();
	}

	void setOnDoubleTapListener(android.view.GestureDetector.OnDoubleTapListener listener)
	{
		mGestureDetector.setOnDoubleTapListener(listener);
	}

	void setOnLongClickListener(View.OnLongClickListener listener)
	{
		mLongClickListener = listener;
	}

	/**
	 * Lets go of the ImageView; call it when the view is done with.
	 */
	public void cleanup()
	{
		if (mImageView == null)
		{
			return;
		}
		ViewTreeObserver observer = mImageView.getViewTreeObserver();
		if (observer != null && observer.isAlive())
		{
			// A dead observer throws when used, so the layout listener is removed only from a live
			// one.
			observer.removeOnGlobalLayoutListener(this);
		}
		mImageView.setOnTouchListener(null);
		cancelFling();
		mGestureDetector.setOnDoubleTapListener(null);
		mLongClickListener = null;
		mImageView = null;
	}

	@Override
	public float getScale()
	{
		mSuppMatrix.getValues(mMatrixValues);
		// Length of the matrix's first column, which is the x scale even under rotation; with no
		// rotation it is just MSCALE_X, e.g. 2.0 at double zoom.
		return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
				+ mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
	}

	/**
	 * Zooms about the middle of the view, the scale held within 1.0 to 3.0.
	 */
	@Override
	public void setScale(float scale)
	{
		if (mImageView == null)
		{
			return;
		}
		scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
		// Replaces the whole matrix rather than multiplying, so any pan is dropped and the bounds
		// check then centres or pins the image; a request of 5 becomes 3, and 0.5 becomes 1.
		mSuppMatrix.setScale(scale, scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
		checkAndDisplayMatrix();
	}

	/**
	 * Fits the ImageView's current drawable anew, zoom reset.
	 */
	void update()
	{
		if (mImageView != null)
		{
			updateBaseMatrix(mImageView.getDrawable());
		}
	}

	@Override
	public void onGlobalLayout()
	{
		if (mImageView == null)
		{
			return;
		}
		int top = mImageView.getTop();
		int right = mImageView.getRight();
		int bottom = mImageView.getBottom();
		int left = mImageView.getLeft();
		// Global layout fires for any change in the tree; refitting only on a real move or resize
		// keeps the user's zoom through unrelated layouts.
		if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight)
		{
			updateBaseMatrix(mImageView.getDrawable());
			mIvTop = top;
			mIvRight = right;
			mIvBottom = bottom;
			mIvLeft = left;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev)
	{
		if (mImageView == null || mImageView.getDrawable() == null)
		{
			return false;
		}
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				ViewParent parent = v.getParent();
				if (parent != null)
				{
					// Stops scrolling parents from intercepting the gesture, so pans and pinches
					// reach the image.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// A new touch halts a running fling at once.
				cancelFling();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Pinches may shrink the image below the fit while fingers are down; lifting them
				// snaps it back to 1.0.
				if (getScale() < MIN_SCALE)
				{
					setScale(MIN_SCALE);
				}
				break;
		}
		mGestureDetector.onTouchEvent(ev);
		mScaleDragDetector.onTouchEvent(ev);
		// Consuming every event keeps the rest of the gesture coming here.
		return true;
	}

	@Override
	public void onDrag(float dx, float dy)
	{
		mSuppMatrix.postTranslate(dx, dy);
		// The bounds check runs after each step, so dragging past an edge stops the image at that
		// edge.
		checkAndDisplayMatrix();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY)
	{
		// Only one fling runs at a time; the new one starts from the current display rectangle.
		cancelFling();
		mCurrentFlingRunnable = new FlingRunnable();
		mCurrentFlingRunnable.fling((int) velocityX, (int) velocityY);
		mImageView.post(mCurrentFlingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY)
	{
		// Growth is refused once the scale reaches 3.0, but a step that starts below it is applied
		// whole: 2.9 with factor 1.1 gives 3.19. Shrinking is always allowed, even below 1.0 until
		// the fingers lift.
		if (getScale() < MAX_SCALE || scaleFactor < 1f)
		{
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	private void cancelFling()
	{
		if (mCurrentFlingRunnable != null)
		{
			mCurrentFlingRunnable.cancel();
			mCurrentFlingRunnable = null;
		}
	}

	private int getViewWidth()
	{
		// Content size inside the padding, the area the image is fitted into.
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getViewHeight()
	{
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	private void updateBaseMatrix(Drawable d)
	{
		mBaseMatrix.reset();
		// With no drawable, or before layout gives the view a size, the base matrix stays
		// identity.
		if (d != null && getViewWidth() > 0 && getViewHeight() > 0)
		{
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getViewWidth(), getViewHeight());
			// CENTER keeps the aspect ratio and centres the whole image: a 400 by 200 image in a
			// 200 by 200 view scales by 0.5 to 200 by 100, placed 50 px down.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		// Any zoom or pan is dropped, since it was relative to the old fit.
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	private Matrix getDrawMatrix()
	{
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies supp after base, so zoom and pan work in view pixels, not image
		// pixels.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect()
	{
		Drawable d = mImageView.getDrawable();
		if (d == null)
		{
			return null;
		}
		// Maps the drawable's bounds through the current matrix into view coordinates; the
		// returned rectangle is shared and overwritten by the next call.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void checkAndDisplayMatrix()
	{
		checkMatrixBounds();
		// Every zoom or pan change funnels through here, so the image is always bounded before it
		// is shown.
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * Moves the image back so that it is centred along an axis where it is smaller than the view
	 * and leaves no gap at the edges along an axis where it is larger.
	 */
	private void checkMatrixBounds()
	{
		RectF rect = getDisplayRect();
		if (rect == null)
		{
			return;
		}
		mSuppMatrix.postTranslate(boundsDelta(rect.left, rect.right, getViewWidth()),
				boundsDelta(rect.top, rect.bottom, getViewHeight()));
	}

	/**
	 * Returns the shift along one axis; for a 200 px view, an image spanning 20 to 120 is smaller
	 * and moves by (200 - 100) / 2 - 20 = 30 to be centred, one spanning 10 to 310 moves by -10 to
	 * close the gap at the start, and one spanning -150 to 150 moves by 50 to close the gap at the
	 * end.
	 */
	private static float boundsDelta(float start, float end, int viewSize)
	{
		float size = end - start;
		if (size <= viewSize)
		{
			return (viewSize - size) / 2 - start;
		}
		if (start > 0)
		{
			return -start;
		}
		if (end < viewSize)
		{
			return viewSize - end;
		}
		return 0;
	}

	/**
	 * Runs a fling of the zoomed image, frame by frame, within its bounds.
	 */
	private class FlingRunnable implements Runnable
	{
		private final OverScroller mScroller = new OverScroller(mImageView.getContext());
		private int mCurrentX, mCurrentY;

		void fling(int velocityX, int velocityY)
		{
			RectF rect = getDisplayRect();
			if (rect == null)
			{
				return;
			}
			// Scroller positions are how far the image's left and top edges lie before the view's
			// edges; an axis where the image is larger ranges from 0 to its overhang, and a
			// smaller axis is pinned at its start.
			int startX = Math.round(-rect.left);
			int startY = Math.round(-rect.top);
			int minX = startX, maxX = startX, minY = startY, maxY = startY;
			if (rect.width() > getViewWidth())
			{
				minX = 0;
				maxX = Math.round(rect.width() - getViewWidth());
			}
			if (rect.height() > getViewHeight())
			{
				minY = 0;
				maxY = Math.round(rect.height() - getViewHeight());
			}
			mCurrentX = startX;
			mCurrentY = startY;
			// If the image fits in both directions there is nothing to fling, so the scroller is
			// never started.
			if (minX != maxX || minY != maxY)
			{
				mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		void cancel()
		{
			mScroller.forceFinished(true);
		}

		@Override
		public void run()
		{
			// Stops once the view was cleaned up or the fling has ended or been cancelled.
			if (mImageView == null || mScroller.isFinished())
			{
				return;
			}
			if (mScroller.computeScrollOffset())
			{
				int newX = mScroller.getCurrX();
				int newY = mScroller.getCurrY();
				// A growing scroller position means the image moves left or up, hence old minus
				// new; the scroller's limits keep the image in bounds, so the bounds check is
				// skipped here.
				mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
				mImageView.setImageMatrix(getDrawMatrix());
				mCurrentX = newX;
				mCurrentY = newY;
				// Runs again on the next animation frame until computeScrollOffset reports the
				// end.
				mImageView.postOnAnimation(this);
			}
		}
	}
}
