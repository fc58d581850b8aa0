/*
 * Cancel listener for the answer page's loading dialog. Cancelling it, for example with the back
 * key, finishes the activity.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.DialogInterface;

/**
 * 取消加载框即离开答案页。
 */
class AnswerLoadingCancelListener implements DialogInterface.OnCancelListener {
	private final PaperAnswerActivity activity;

	AnswerLoadingCancelListener(PaperAnswerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
