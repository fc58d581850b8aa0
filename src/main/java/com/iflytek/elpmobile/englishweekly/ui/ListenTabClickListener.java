/*
 * Shared click listener for the three Listen tabs and the top bar, dispatched on view id; any
 * other id does nothing.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.view.View;

import com.iflytek.elpmobile.englishweekly.R;

/**
 * 三个页签切换 ViewPager 的页（0 目录，1 收听，2 原文）；顶栏（返回）关闭页面。
 */
class ListenTabClickListener implements View.OnClickListener {
	private final ListenActivity activity;

	ListenTabClickListener(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_question:
			// These indices must follow the order of ListenActivity.pages. The page change then
			// reaches the tab highlight through ListenPageChangeListener.
			activity.viewPager.setCurrentItem(0);
			break;
		case R.id.tab_answer:
			activity.viewPager.setCurrentItem(1);
			break;
		case R.id.tab_extra:
			activity.viewPager.setCurrentItem(2);
			break;
		case R.id.top_bar:
			activity.onBackPressed();
			break;
		default:
			break;
		}
	}
}
