package com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's row view, with the menu buttons hidden past its
 * right edge. Swiping left slides the row over and shows the buttons.
 */
public class SwipeMenuLayout extends FrameLayout {

	private static final int ANIM_DURATION = 250;

	private final SwipeMenuListView mListView;
	private final LinearLayout mMenuView;
	private final Scroller mScroller;
	private View mContentView;
	private SwipeMenu mMenu;
	private int mPosition;
	/** How many pixels of the menu show, from 0 (closed) to the menu width (open). */
	private int mOffset;
	private float mDownX;
	private int mDownOffset;
	/** Moves the row one animation frame along the scroller. */
	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				postOnAnimation(this);
			}
		}
	};

	SwipeMenuLayout(Context context, View contentView, SwipeMenuListView listView) {
		super(context);
		mListView = listView;
		mScroller = new Scroller(context);
		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		setContentView(contentView);
	}

	void setContentView(View contentView) {
		if (mContentView == contentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		ViewGroup.LayoutParams old = contentView.getLayoutParams();
		int height = old != null && old.height > 0 ? old.height : LayoutParams.WRAP_CONTENT;
		mContentView = contentView;
		addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	View getContentView() {
		return mContentView;
	}

	void setMenu(SwipeMenu menu) {
		mMenu = menu;
		mMenuView.removeAllViews();
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			mMenuView.addView(createButton(items.get(i), i));
		}
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	boolean hasMenu() {
		return mMenu != null && !mMenu.getMenuItems().isEmpty();
	}

	private View createButton(SwipeMenuItem item, final int index) {
		TextView button = new TextView(getContext());
		button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
				LinearLayout.LayoutParams.MATCH_PARENT));
		button.setGravity(Gravity.CENTER);
		if (item.getBackground() != 0) {
			button.setBackgroundResource(item.getBackground());
		}
		if (item.getTitle() != null) {
			button.setText(item.getTitle());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			button.setTextColor(item.getTitleColor());
		}
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.onMenuItemClick(SwipeMenuLayout.this, index);
			}
		});
		return button;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getPosition() {
		return mPosition;
	}

	public boolean isOpen() {
		return mOffset > 0;
	}

	/** Whether x (in this row's coordinates) falls on the part of the menu that shows. */
	boolean isOnMenu(float x) {
		return x >= getWidth() - mOffset;
	}

	/**
	 * Follows a horizontal swipe handed on by the list. On release the menu opens when more than
	 * half of it shows, else it closes.
	 */
	void onSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			mDownX = ev.getX();
			mDownOffset = mOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			setOffset(mDownOffset + (int) (mDownX - ev.getX()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mOffset * 2 > mMenuView.getWidth()) {
				smoothOpenMenu();
			} else {
				smoothCloseMenu();
			}
			break;
		}
	}

	void smoothOpenMenu() {
		smoothScrollTo(mMenuView.getWidth());
	}

	void smoothCloseMenu() {
		smoothScrollTo(0);
	}

	void closeMenu() {
		stopScroll();
		setOffset(0);
	}

	private void smoothScrollTo(int offset) {
		stopScroll();
		mScroller.startScroll(mOffset, 0, offset - mOffset, 0, ANIM_DURATION);
		postOnAnimation(mScrollRunnable);
	}

	private void stopScroll() {
		removeCallbacks(mScrollRunnable);
		mScroller.forceFinished(true);
	}

	private void setOffset(int offset) {
		offset = Math.max(0, Math.min(offset, mMenuView.getWidth()));
		if (offset != mOffset) {
			int delta = mOffset - offset;
			mOffset = offset;
			mContentView.offsetLeftAndRight(delta);
			mMenuView.offsetLeftAndRight(delta);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
				getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(resolveSize(mContentView.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mOffset = Math.min(mOffset, mMenuView.getMeasuredWidth());
		mContentView.layout(-mOffset, 0, width - mOffset, height);
		mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(), height);
	}
}
