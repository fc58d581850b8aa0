/*
 * Passes any click straight to HomeEntranceGrideKouYu.clearClickCounts for the activity it was
 * built with, without looking at the clicked view.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.view.View;

/**
 * 清除点击记录。
 */
class ClickableViewListener implements View.OnClickListener {
	private final HomeEntranceGrideKouYu activity;

	ClickableViewListener(HomeEntranceGrideKouYu activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		HomeEntranceGrideKouYu.clearClickCounts(activity);
	}
}
