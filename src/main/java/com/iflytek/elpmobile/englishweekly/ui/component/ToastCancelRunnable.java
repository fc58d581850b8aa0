package com.iflytek.elpmobile.englishweekly.ui.component;

/**
 * Hides the centre toast of CustomToast.showCenter once its delay has passed.
 */
class ToastCancelRunnable implements Runnable {

	@Override
	public void run() {
		if (CustomToast.centerToast != null) {
			CustomToast.centerToast.cancel();
		}
	}
}
