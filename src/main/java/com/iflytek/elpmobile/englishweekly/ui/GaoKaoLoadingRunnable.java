/*
 * Runnable wrapper so GaoKaoAreaActivity's loadingAnimation can be started from a posted task.
 */
package com.iflytek.elpmobile.englishweekly.ui;

/**
 * 界面显示后开始播放加载动画。
 */
class GaoKaoLoadingRunnable implements Runnable {
	private final GaoKaoAreaActivity activity;

	GaoKaoLoadingRunnable(GaoKaoAreaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingAnimation.start();
	}
}
