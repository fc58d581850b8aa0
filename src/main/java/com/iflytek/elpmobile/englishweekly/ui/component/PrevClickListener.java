package com.iflytek.elpmobile.englishweekly.ui.component;

import android.view.View;

/**
 * Previous button of PlayFooterBar.
 */
class PrevClickListener implements View.OnClickListener {

	private final PlayFooterBar mBar;

	PrevClickListener(PlayFooterBar bar) {
		mBar = bar;
	}

	@Override
	public void onClick(View v) {
		if (mBar.listener != null) {
			mBar.listener.onPrev();
		}
	}
}
