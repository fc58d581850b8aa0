/*
 * Vertical adapter-backed picker whose whole scroll state is one offset, mOffset, in pixels from
 * the first row. Measuring takes the first row's height as every row's height and turns any
 * pending selection into an offset. layoutRows then recycles all children and lays out only the
 * rows that fall inside the view around that offset. While dragging, touches change the offset
 * directly; on release a Scroller, driven frame by frame by mScrollRunnable, flings or snaps it to
 * a row boundary, and endScroll records the selection and tells the OnEndFlingListener.
 */
package com.iflytek.elpmobile.englishweekly.ui.base.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical gallery: the adapter's rows stand one above another, the selected row in the middle.
 * Dragging scrolls the rows, a fling runs on, and the scroll always comes to rest with a row in
 * the middle; then OnEndFlingListener hears of it. All rows are as high as the first one.
 */
public class TosGallery extends AdapterView<Adapter> {

	/**
	 * Length of the snap animation in milliseconds.
	 */
	private static final int SNAP_DURATION = 250;
	/** Rows shown when the height is not fixed by the layout. */
	private static final int VISIBLE_ROWS = 5;

	private Adapter mAdapter;
	/**
	 * Both data events only clamp the offset and relayout; the cached row height is kept.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};
	/**
	 * Rows taken out of the view and handed back to the adapter as convertView; emptied at the end
	 * of each layout pass.
	 */
	private final List<View> mRecycler = new ArrayList<View>();
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private OnEndFlingListener mOnEndFlingListener;
	/**
	 * Parent width spec kept from onMeasure, so rows created during layout are measured against
	 * the same width.
	 */
	private int mWidthMeasureSpec;
	private int mItemHeight;
	/** Width of the first row as measured when the row height was found. */
	private int mRowWidth;
	/** Scroll distance in pixels; the row at mOffset / mItemHeight is in the middle. */
	private int mOffset;
	/** The selected row; holds setSelection until the row height is known. */
	private int mSelectedPosition;
	/** The row of the first child laid out. */
	private int mFirstPosition;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	private boolean mScrolling;
	/** Moves the rows one animation frame along the scroller. */
	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrY());
				postOnAnimation(this);
			} else if (mScrolling) {
				endScroll();
			}
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TosGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The observer moves to the new adapter, so the old one no longer triggers relayouts here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mRecycler.clear();
		// A zero height makes the next onMeasure measure the new adapter's first row; offset and
		// selection start at the top.
		mItemHeight = 0;
		mOffset = 0;
		mSelectedPosition = 0;
		requestLayout();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public int getSelectedItemPosition() {
		int count = getCount();
		if (count == 0) {
			return INVALID_POSITION;
		}
		// Rounds to the nearest row: with 50 px rows an offset of 124 selects row 2 and 125
		// selects row 3. Before the row height is known, the stored selection is reported, clamped
		// to the rows that exist.
		int position = mItemHeight > 0 ? (mOffset + mItemHeight / 2) / mItemHeight : mSelectedPosition;
		return Math.max(0, Math.min(position, count - 1));
	}

	@Override
	public View getSelectedView() {
		int index = getSelectedItemPosition() - mFirstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	@Override
	public void setSelection(int position) {
		stopScroll();
		// Negative positions become 0; a position past the end is capped by maxOffset once the row
		// height is known. stopScroll runs first so a running fling cannot carry the rows away
		// from it.
		mSelectedPosition = Math.max(0, position);
		if (mItemHeight > 0) {
			mOffset = Math.min(mSelectedPosition * mItemHeight, maxOffset());
		}
		requestLayout();
		invalidate();
	}

	private void onDataChanged() {
		// Keeps the offset valid when rows are removed: with 50 px rows and the count dropping to
		// 3, an offset of 400 becomes 100.
		mOffset = Math.max(0, Math.min(mOffset, maxOffset()));
		requestLayout();
		invalidate();
	}

	private int maxOffset() {
		// Offset that puts the last row in the middle; 0 for an empty adapter or before the row
		// height is known.
		return Math.max(0, getCount() - 1) * mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidthMeasureSpec = widthMeasureSpec;
		int rowWidth = mRowWidth;
		// The first row is measured once per adapter and then goes into the recycler, so layout
		// can reuse it.
		if (mItemHeight == 0 && getCount() > 0) {
			View row = obtainRow(0);
			mItemHeight = row.getMeasuredHeight();
			rowWidth = row.getMeasuredWidth();
			mRowWidth = rowWidth;
			mRecycler.add(row);
			// A selection set before the height was known is applied now.
			mOffset = Math.min(mSelectedPosition * mItemHeight, maxOffset());
		}
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(widthMeasureSpec)
				: resolveSize(rowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// Asks for five rows plus padding, so 40 px rows with no padding want 200 px; an exact
		// spec, or an at-most spec below that, overrides it.
		int height = resolveSize(mItemHeight * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutRows();
	}

	/** Puts the rows that fall inside the view, the row at mOffset in the middle. */
	private void layoutRows() {
		// Every child goes back to the recycler before the rows are rebuilt, so a row view may
		// move to a different position from one pass to the next.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycler.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = getCount();
		if (count == 0 || mItemHeight == 0) {
			return;
		}
		// Top of the middle slot; row p sits p * mItemHeight - mOffset below it.
		int centerTop = (getHeight() - mItemHeight) / 2;
		// Starts one row early so that a row cut by the top edge is included: 250 px high with 50
		// px rows and offset 310 gives centerTop 100 and first row 3, whose top -60 is off-screen
		// while row 4 at -10 is cut. Rows are then added until one's top is at or past the bottom
		// edge.
		mFirstPosition = Math.max(0, (mOffset - centerTop) / mItemHeight - 1);
		for (int position = mFirstPosition; position < count; position++) {
			int rowTop = centerTop + position * mItemHeight - mOffset;
			if (rowTop >= getHeight()) {
				break;
			}
			View row = obtainRow(position);
			addViewInLayout(row, -1, row.getLayoutParams(), true);
			int rowLeft = getPaddingLeft();
			row.layout(rowLeft, rowTop, rowLeft + row.getMeasuredWidth(), rowTop + row.getMeasuredHeight());
		}
		// Views not reused in this pass are dropped.
		mRecycler.clear();
	}

	private View obtainRow(int position) {
		// Reuses the most recently recycled view, if there is one.
		View convert = mRecycler.isEmpty() ? null : mRecycler.remove(mRecycler.size() - 1);
		View row = mAdapter.getView(position, convert, this);
		ViewGroup.LayoutParams lp = row.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			row.setLayoutParams(lp);
		}
		int widthSpec = getChildMeasureSpec(mWidthMeasureSpec, getPaddingLeft() + getPaddingRight(),
				lp.width);
		// A fixed row height is measured exactly; anything else, MATCH_PARENT included, is
		// measured unbounded so the row takes its natural height.
		int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		row.measure(widthSpec, heightSpec);
		return row;
	}

	private void setOffset(int offset) {
		int before = getSelectedItemPosition();
		mOffset = Math.max(0, Math.min(offset, maxOffset()));
		// A click sound plays each time a new row reaches the middle during a drag or scroll.
		if (getSelectedItemPosition() != before) {
			playSoundEffect(SoundEffectConstants.CLICK);
		}
		layoutRows();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without rows, or before the row height is measured, there is nothing to scroll, so the
		// event gets default handling.
		if (getCount() == 0 || mItemHeight == 0 || !isEnabled()) {
			return super.onTouchEvent(ev);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			mDownY = ev.getY();
			mLastY = mDownY;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only vertical movement beyond the touch slop starts a drag; from then on the parent
			// cannot intercept the gesture.
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				// Moving the finger down by 20 px lowers the offset by 20, bringing earlier rows
				// toward the middle.
				setOffset(mOffset - (int) (ev.getY() - mLastY));
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity in pixels per second, capped at the platform maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			float velocity = mVelocityTracker.getYVelocity();
			if (mDragging && Math.abs(velocity) > mMinFlingVelocity) {
				// The Y velocity is negated because the offset falls as the finger moves down; the
				// fling's end point is then moved to the nearest row boundary so the fling comes
				// to rest on a row.
				mScroller.fling(0, mOffset, 0, (int) -velocity, 0, 0, 0, maxOffset());
				mScroller.setFinalY(nearestRowOffset(mScroller.getFinalY()));
				startScroll();
			} else {
				// A tap or slow release snaps to the nearest row, and the listener is told even
				// when nothing moved.
				snap();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			snap();
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private int nearestRowOffset(int offset) {
		// Same rounding as getSelectedItemPosition, then clamped to the valid range.
		int row = (offset + mItemHeight / 2) / mItemHeight;
		return Math.max(0, Math.min(row * mItemHeight, maxOffset()));
	}

	/** Scrolls to the row nearest the middle; the listener hears when it is there. */
	private void snap() {
		int target = nearestRowOffset(mOffset);
		// Already on a row, so the end is reported at once without animating.
		if (target == mOffset) {
			endScroll();
		} else {
			mScroller.startScroll(0, mOffset, 0, target - mOffset, SNAP_DURATION);
			startScroll();
		}
	}

	private void startScroll() {
		mScrolling = true;
		// Removing first keeps a single runnable in the frame queue, even when a snap replaces a
		// fling.
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	private void stopScroll() {
		mScrolling = false;
		removeCallbacks(mScrollRunnable);
		mScroller.forceFinished(true);
	}

	private void endScroll() {
		mScrolling = false;
		// Stores the resting row as the selection, which getSelectedItemPosition falls back on
		// while the row height is unknown.
		mSelectedPosition = getSelectedItemPosition();
		if (mOnEndFlingListener != null) {
			mOnEndFlingListener.onEndFling(this);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Rows without layout params fill the width and wrap their height.
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	/**
	 * Size of one row.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/**
	 * Told when a drag or fling has come to rest on a row.
	 */
	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}
}
