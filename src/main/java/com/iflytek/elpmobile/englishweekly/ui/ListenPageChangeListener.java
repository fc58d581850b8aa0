/*
 * Keeps ListenActivity.pageIndex and the tab highlight in step with the ViewPager; the scroll
 * callbacks are left empty.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.support.v4.view.ViewPager;

/**
 * 翻页时记下页号并高亮对应的页签。
 */
class ListenPageChangeListener implements ViewPager.OnPageChangeListener {
	private final ListenActivity activity;

	ListenPageChangeListener(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// ViewPager also calls onPageSelected after setCurrentItem changes the page, so tab clicks
		// reach selectTab through this same path.
		activity.pageIndex = position;
		activity.selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
