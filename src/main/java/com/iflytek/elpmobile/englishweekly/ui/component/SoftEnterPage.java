/*
 * A full-screen guide pager with a row of indicator dots along the bottom. Construction adds a
 * transparent ViewPager and inflates one page per entry of mImages, using that image as the page
 * background. It builds one dot per image when there is more than one image, and highlights the
 * first dot. The pager has no adapter until initialize() is called. After that, the page-change
 * listener keeps the highlighted dot in step with the page.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * app指引页
 */
public class SoftEnterPage extends RelativeLayout {

	// 指引页素材
	private ViewPager mViewPager;
	/**
	 * Four images produce four pages and four dots. The dots are skipped when this array holds one
	 * image or fewer.
	 */
	private int[] mImages = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03, R.drawable.guide04 };
	/**
	 * Index 0 is the highlighted dot drawable and index 1 the normal one.
	 */
	private int[] mTipsId = { R.drawable.indicator_sel, R.drawable.indicator_nor };
	private ImageView[] mTipsView;

	private List<View> mGuideViews = new ArrayList<View>();
	private SoftEnterAdapter mSoftEnterAdapter;

	private Context mContext;

	public SoftEnterPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public SoftEnterPage(Context context) {
		this(context, null);
	}

	private void init() {
		mViewPager = new ViewPager(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Zero alpha, so the pager background is fully transparent.
		mViewPager.setBackgroundColor(Color.parseColor("#00ffffff"));
		// Added before the dots, so the dot row added later is drawn above the pages.
		addView(mViewPager, lp);
		loadImages();
		addTips();
		setCurrentTip(0);
	}

	private void addTips() {
		int tipsCount = mImages.length;
		if (tipsCount > 1) {
			LinearLayout tipsRoot = new LinearLayout(mContext);

			mTipsView = new ImageView[tipsCount];
			// 循环取得小点图片
			for (int i = 0; i < mTipsView.length; i++) {
				ImageView mImageView = new ImageView(mContext);
				// Each dot is px22 square. Every dot after the first gets a px32 left margin.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int) mContext
						.getResources().getDimension(R.dimen.px22), (int) mContext
						.getResources().getDimension(R.dimen.px22)));
				if (i != 0) {
					layoutParams.leftMargin = (int) mContext
							.getResources().getDimension(R.dimen.px32);
				}

				// 默认都设为灰色
				mImageView.setBackgroundResource(mTipsId[1]);
				tipsRoot.addView(mImageView, layoutParams);
				mTipsView[i] = mImageView;
			}
			LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.bottomMargin = (int) mContext.getResources()
					.getDimension(R.dimen.px20);
			addView(tipsRoot, mLayoutParams);
		}
	}

	// 当前小点图片
	private void setCurrentTip(int currentItem) {
		// mTipsView stays null when there is only one image, so this returns instead of throwing.
		if (mTipsView == null || mTipsView.length == 0) {
			return;
		}
		for (int i = 0; i < mTipsView.length; i++) {
			if (i == currentItem) {
				mTipsView[i].setBackgroundResource(mTipsId[0]);
			} else {
				mTipsView[i].setBackgroundResource(mTipsId[1]);
			}
		}
	}

	/**
	 * 初始化视图
	 */
	public void initialize() {
		// Must be called after construction before any page can show. The adapter receives the
		// views built by loadImages.
		mSoftEnterAdapter = new SoftEnterAdapter(mContext, mGuideViews);
		mViewPager.setAdapter(mSoftEnterAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 加载引导页图片
	 */
	private void loadImages() {
		// Cleared first so that a repeat call does not duplicate pages.
		mGuideViews.clear();
		for (int i = 0; i < mImages.length; i++) {
			View pageView = View.inflate(mContext,
					R.layout.soft_enter_last_page, null);
			pageView.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.readBitmap(
					mContext, mImages[i])));
			mGuideViews.add(pageView);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			// During a drag, position is the page at the left edge. The dot follows that page
			// until onPageSelected reports the target.
			setCurrentTip(position);
		}

		@Override
		public void onPageSelected(int position) {
			setCurrentTip(position);
		}

	}
}
