package com.iflytek.elpmobile.englishweekly.ui.component;

import android.view.View;

/**
 * Next button of PlayFooterBar.
 */
class NextClickListener implements View.OnClickListener {

	private final PlayFooterBar mBar;

	NextClickListener(PlayFooterBar bar) {
		mBar = bar;
	}

	@Override
	public void onClick(View v) {
		if (mBar.listener != null) {
			mBar.listener.onNext();
		}
	}
}
