/*
 * Runnable wrapper so HomeEntranceGrideKouYu's loadingAnimation can be started from a posted task.
 */
package com.iflytek.elpmobile.englishweekly.ui;

/**
 * 界面显示后开始播放加载动画。
 */
class HomeLoadingRunnable implements Runnable {
	private final HomeEntranceGrideKouYu activity;

	HomeLoadingRunnable(HomeEntranceGrideKouYu activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingAnimation.start();
	}
}
