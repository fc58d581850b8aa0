/*
 * Serves the pre-built page views in ListenActivity.pages to the ViewPager, using each view itself
 * as the page key, so isViewFromObject is a plain identity check.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 听力页面的三页（目录、收听、原文），取自 ListenActivity.pages。
 */
class ListenPagerAdapter extends PagerAdapter {
	private final ListenActivity activity;

	ListenPagerAdapter(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view object is handed out every time. destroyItem removes it from the container
		// first, so it has no parent when it is added again.
		View page = (View) activity.pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
