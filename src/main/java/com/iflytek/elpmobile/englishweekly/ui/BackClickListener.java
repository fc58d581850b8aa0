/*
 * Click listener that finishes the given activity, which it holds for its own lifetime.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.view.View;

/**
 * 返回键：关闭口语页。
 */
class BackClickListener implements View.OnClickListener {
	private final HomeEntranceGrideKouYu activity;

	BackClickListener(HomeEntranceGrideKouYu activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
