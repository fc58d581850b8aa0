/*
 * Wraps one AdapterView or ScrollView in a vertical LinearLayout with a pull-down header above it
 * and a pull-up footer below it, and turns drags at either edge into refresh or load requests. The
 * header is hidden by a top margin of minus its height, and every drag changes only that margin:
 * raising it shows the header, and lowering it below minus headerHeight lifts the whole column to
 * show the footer. onInterceptTouchEvent claims drags at an edge, onTouchEvent moves the margin
 * and acts on release, and the listener's owner ends a refresh with onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;

/**
 * @Description:刷新更多
 */
public class DropdownFreshView extends LinearLayout {
	/**
	 * Header and footer states; while either side is refreshing, onInterceptTouchEvent claims no
	 * drags.
	 */
	private static final int STATE_NORMAL = 2;
	private static final int STATE_RELEASE_TO_REFRESH = 3;
	private static final int STATE_RELEASE_TO_LOAD = 3;
	private static final int STATE_REFRESHING = 4;
	/**
	 * The edge the current drag works on; it is set in onInterceptTouchEvent and read by
	 * onTouchEvent and moveHeaderBy.
	 */
	private static final int DIRECTION_BOTTOM = 0;
	private static final int DIRECTION_TOP = 1;

	private View headerView;
	private ImageView headerArrow;
	private ImageView headerProgress;
	private TextView headerText;
	private View footerView;
	private ImageView footerArrow;
	private ImageView footerProgress;
	private TextView footerText;
	private AdapterView adapterView;
	private ScrollView scrollView;

	/**
	 * Measured once at creation, these heights serve as the hiding margin and as the thresholds
	 * for triggering refresh and load.
	 */
	private int footerHeight;
	private int headerHeight;

	private int headerState;
	private int footerState;
	private int pullDirection;
	/**
	 * Raw screen Y of the last handled touch, so dY does not depend on the content moving as the
	 * header margin changes.
	 */
	private int lastTouchY;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private LayoutInflater inflater;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	AnimationDrawable headerAnimation;
	AnimationDrawable footerAnimation;

	public DropdownFreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DropdownFreshView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Builds the two arrow rotations and adds the header as child 0 with a top margin of minus its
	 * height, so it starts hidden above the content.
	 */
	private void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		
		// Turns the arrow 180 degrees about its centre in 250 ms and holds the end pose; both
		// arrows use only this forward flip.
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);
		
		inflater = LayoutInflater.from(getContext());
		headerView = inflater.inflate(R.layout.pull_down_header, this, false);
		headerArrow = (ImageView) headerView.findViewById(R.id.header_icon);
		headerText = (TextView) headerView.findViewById(R.id.header_text);
		headerProgress = (ImageView) headerView.findViewById(R.id.header_progress);
		headerAnimation = (AnimationDrawable) headerProgress.getBackground();
		// The header is measured before any layout pass so that its height is known for the hiding
		// margin.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(headerView, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footerView = inflater.inflate(R.layout.pull_down_footer, this, false);
		footerArrow = (ImageView) footerView.findViewById(R.id.footer_icon);
		footerText = (TextView) footerView.findViewById(R.id.footer_text);
		footerProgress = (ImageView) footerView.findViewById(R.id.footer_progress);
		footerAnimation = (AnimationDrawable) footerProgress.getBackground();
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, footerHeight);
		addView(footerView, lp);
		checkChildViews();
	}

	/**
	 * Requires at least three children and looks for the content view in every child except the
	 * last one, the footer. If several children qualify, the last AdapterView and the last
	 * ScrollView found are kept. Throws when neither kind is present.
	 */
	private void checkChildViews() {
		int childCount = getChildCount();
		if (childCount < 3) {
			throw new IllegalArgumentException(
					"This layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
		for (int i = 0; i < childCount - 1; i++) {
			final View childView = getChildAt(i);
			if (childView instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) childView;
			}
			if (childView instanceof ScrollView) {
				scrollView = (ScrollView) childView;
			}
		}
		if (adapterView == null && scrollView == null){
		    throw new IllegalArgumentException(
			"must contain a AdapterView or ScrollView in this layout!");
		}
	}

	/**
	 * Measures a view that has no parent yet. Width comes from a parent spec of 0. Height is exact
	 * when the params give a positive height and unspecified otherwise, so the view reports its
	 * natural height. Missing params count as full width and wrap content.
	 */
	private static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
				p.width);
		final int lpHeight = p.height;
		final int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A move is claimed only when the content sits at the matching edge and the finger has
		// moved more than 3 px. lastTouchY is not updated here, so dY is measured from
		// ACTION_DOWN.
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int dY = y - lastTouchY;
			boolean isIntercept = false;
			// While either side is refreshing, nothing is intercepted and the content scrolls
			// normally until the refresh is completed.
			if (headerState == STATE_REFRESHING || footerState == STATE_REFRESHING) {
				break;
			}
			if (adapterView != null) {
			    if (dY>0 && Math.abs(dY)>3) {
					 //向下滑动
					View firstView = adapterView.getChildAt(0);
					// An empty AdapterView has no child, so any downward drag starts a header
					// pull.
					if (firstView == null) {
						pullDirection = DIRECTION_TOP;
						return true;
					}
					if (adapterView.getFirstVisiblePosition() == 0 && firstView.getTop() == 0) {
					    pullDirection = DIRECTION_TOP;
						return true;
					}
					int top = firstView.getTop();
					int pad = adapterView.getPaddingTop();
					// Up to 8 px between the first child's top and the top padding still counts as
					// the top. Example: padding 10 and top 16 differ by 6, which passes.
					if ((adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - pad) <= 8)) {
						pullDirection = DIRECTION_TOP;
						return true;
					}	
				} else if (dY<0 && Math.abs(dY)>3) {
					 //向上滑动
					View lastView = adapterView.getChildAt(adapterView.getChildCount() - 1);
					// An upward drag counts as being at the bottom when the list is empty, or when
					// the last child is the last adapter position and ends within this view's
					// height.
					if (lastView == null) {
						pullDirection = DIRECTION_BOTTOM;
						return true;
					}
					if (lastView.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
					     pullDirection = DIRECTION_BOTTOM;
						 return true;
					}
				}
			}
			if (scrollView != null) {
			    //最上侧
			    View childView = scrollView.getChildAt(0);
				// The ScrollView is at the top when scrollY is 0. It is at the bottom when its
				// content height fits within this view's height plus scrollY. Example: content
				// 1500, height 800 and scrollY 700 give 1500 <= 1500, so an upward drag is
				// claimed.
				if (dY>0 && Math.abs(dY)>3 && scrollView.getScrollY() == 0) { 
					 pullDirection = DIRECTION_TOP;
					 isIntercept = true;
				}else{
					if (dY<0 && Math.abs(dY)>3 && childView.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()){
						//最下侧
						pullDirection = DIRECTION_BOTTOM;
						isIntercept = true;
					}
				}
			}
			if (isIntercept) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header margin at release decides the outcome; at the top, a margin of 0 or more
			// means the header was pulled fully into view.
			LayoutParams lp = (LayoutParams)headerView.getLayoutParams();
			int margin = lp.topMargin;
			if (pullDirection == DIRECTION_TOP) {
				if (margin >= 0) {
					headerState = STATE_REFRESHING;
					// Pins the header fully visible while refreshing, swaps the arrow for the
					// progress image, and posts the start of the frame animation.
					setHeaderTopMargin(0);
					headerArrow.setVisibility(View.GONE);
					headerArrow.clearAnimation();
					headerArrow.setImageDrawable(null);
					headerProgress.setVisibility(View.VISIBLE);
					headerView.post(new HeaderLoadRunnable(this));
					headerText.setText(R.string.ddrfv_refreshing);
					if (headerListener != null) {
						headerListener.onHeaderRefresh(this);
					}
				} else {
					// Below the threshold the header returns to its hidden margin and no listener
					// is called.
					setHeaderTopMargin(-headerHeight);
				}
			} else if (pullDirection == DIRECTION_BOTTOM) {
				// At the bottom, the distance past minus headerHeight is how far the content was
				// lifted. Example: header 60, footer 50 and margin -115 give 55 >= 50, so loading
				// starts and the margin is fixed at -110, which keeps the whole footer visible.
				if (Math.abs(margin) - headerHeight >= footerHeight) {
					footerState = STATE_REFRESHING;
					setHeaderTopMargin(-(headerHeight + footerHeight));
					footerArrow.setVisibility(View.GONE);
					footerArrow.clearAnimation();
					footerArrow.setImageDrawable(null);
					footerProgress.setVisibility(View.VISIBLE);
					footerView.post(new FooterLoadRunnable(this));
					footerText.setText(2131165482);
					if (footerListener!=null) {
						footerListener.onFooterRefresh(this);
					}
				} else {
					// A short upward pull only restores the hidden header margin, which puts the
					// footer back below the content.
					setHeaderTopMargin(-headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// dY is the change since the last handled event; lastTouchY is updated after this
			// branch so each move applies only its own delta.
			int dY = y - lastTouchY;
			if (pullDirection == DIRECTION_TOP) {
				int topMargin = moveHeaderBy(dY);
				// The text and state switch once, when the header becomes fully visible; between
				// hidden and fully visible the state drops back to normal.
				if (topMargin >= 0 && headerState != STATE_RELEASE_TO_REFRESH) {
					headerText.setText(R.string.ddrfv_release_to_refresh);
					headerArrow.clearAnimation();
					headerArrow.startAnimation(flipUpAnimation);
					headerState = STATE_RELEASE_TO_REFRESH;
				} else if (topMargin < 0 && topMargin > -headerHeight) {
					headerArrow.clearAnimation();
					headerArrow.startAnimation(flipUpAnimation);
					headerText.setText(R.string.ddrfv_pull_to_refresh);
					headerState = STATE_NORMAL;
				}
			} else if (pullDirection == DIRECTION_BOTTOM) {
				int topMargin = moveHeaderBy(dY);
				// The same switch for the footer, judged by how far the margin has passed minus
				// headerHeight.
				if ((Math.abs(topMargin) - headerHeight) >= footerHeight && footerState != STATE_RELEASE_TO_LOAD) {
					footerText.setText(R.string.ddrfv_release_to_load);
					footerArrow.clearAnimation();
					footerArrow.startAnimation(flipUpAnimation);
					footerState = STATE_RELEASE_TO_LOAD;
				} else if ((Math.abs(topMargin) - headerHeight) < footerHeight) {
					footerArrow.clearAnimation();
					footerArrow.startAnimation(flipUpAnimation);
					footerText.setText(R.string.ddrfv_pull_to_load);
					footerState = STATE_NORMAL;
				}
			}
			lastTouchY = y;
			break;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Moves the margin by 30% of dY and returns the new margin; for example, margin -60 and dY +20
	 * give -54. It returns the margin unchanged when a bottom pull moves down with the margin at
	 * or above minus headerHeight. It does the same when a top pull moves up with the margin at or
	 * below minus headerHeight.
	 */
	private int moveHeaderBy(int dY) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		float movedTopMargin = lp.topMargin + dY * 0.3f;
		int topMargin;
		if (dY > 0 && pullDirection == DIRECTION_BOTTOM && Math.abs(lp.topMargin) <= headerHeight) {
			return lp.topMargin;
		}
		if (dY < 0 && pullDirection == DIRECTION_TOP && Math.abs(lp.topMargin) >= headerHeight) {
			return lp.topMargin;
		}
		lp.topMargin = (int) movedTopMargin;
		headerView.setLayoutParams(lp);
		invalidate();
		topMargin = lp.topMargin;
		return topMargin;
	}

	/**
	 * Sets an absolute header margin; it is used to snap back, to pin the header or footer during
	 * refresh, and to reset after completion.
	 */
	private void setHeaderTopMargin(int margin) {
		LayoutParams layoutParams = (LayoutParams) headerView.getLayoutParams();
		layoutParams.topMargin = margin;
		headerView.setLayoutParams(layoutParams);
		invalidate();
	}
	
	/**
	 * Until this is called after onHeaderRefresh, headerState stays refreshing and no new drags
	 * are intercepted. It hides the header again, restores the arrow and text, and posts a stop of
	 * the frame animation.
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setImageResource(R.drawable.pull_icon_big);
		headerText.setText(R.string.ddrfv_pull_to_refresh);
		headerProgress.setVisibility(View.GONE);
		headerView.post(new HeaderResetRunnable(this));
		headerState = STATE_NORMAL;
	}

	/**
	 * Hands the text to setLastUpdated before the normal header reset.
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	/**
	 * Restoring the header margin to minus headerHeight is what moves the footer back out of view,
	 * and resetting footerState lets drags be intercepted again.
	 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		footerArrow.setVisibility(View.VISIBLE);
		footerArrow.setImageResource(R.drawable.pull_up_icon_big);
		footerText.setText(R.string.ddrfv_pull_to_load);
		footerProgress.setVisibility(View.GONE);
		footerView.post(new FooterResetRunnable(this));
		footerState = STATE_NORMAL;
	}

	/**
	 * 空实现
	 * @param lastUpdated
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
		this.headerListener = headerListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
		this.footerListener = footerListener;
	}

	/**
	 * Called each time a release at the top enters the refreshing state; no listener is required.
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(DropdownFreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(DropdownFreshView view);
	}

	/**
	 * Posted after the progress image is shown, so the frame animation starts once it is attached.
	 * start true starts the animation, false stops it.
	 */
	private static class AnimationRunnable implements Runnable {
		private final DropdownFreshView view;
		private final boolean header;
		private final boolean start;

		AnimationRunnable(DropdownFreshView view, boolean header, boolean start) {
			this.view = view;
			this.header = header;
			this.start = start;
		}

		@Override
		public void run() {
			// Picks the header or footer drawable; when the drawable is null, the run does
			// nothing.
			AnimationDrawable animation = header ? view.headerAnimation : view.footerAnimation;
			if (animation == null) {
				return;
			}
			if (start) {
				animation.start();
			} else {
				animation.stop();
			}
		}
	}

	/**
	 * Fixed-flag variants: header start, header stop, footer start and footer stop.
	 */
	private static class HeaderLoadRunnable extends AnimationRunnable {
		HeaderLoadRunnable(DropdownFreshView view) {
			super(view, true, true);
		}
	}

	private static class HeaderResetRunnable extends AnimationRunnable {
		HeaderResetRunnable(DropdownFreshView view) {
			super(view, true, false);
		}
	}

	private static class FooterLoadRunnable extends AnimationRunnable {
		FooterLoadRunnable(DropdownFreshView view) {
			super(view, false, true);
		}
	}

	private static class FooterResetRunnable extends AnimationRunnable {
		FooterResetRunnable(DropdownFreshView view) {
			super(view, false, false);
		}
	}
}
