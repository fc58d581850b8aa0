/*
 * Finishes the activity after five minutes without a call to onActivity. The constructor starts
 * the countdown, and each onActivity cancels the finish task and posts it again on the main
 * looper. After shutdown, onActivity only cancels, so the finish can no longer fire.
 */
package com.iflytek.elpmobile.englishweekly.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫描界面闲置 5 分钟（期间没有识别到任何码）就关闭界面。
 */
public final class InactivityTimer {

	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;
	private boolean shutdown;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/**
	 * 有动作（识别到码）时重新计时。
	 */
	public void onActivity() {
		handler.removeCallbacks(finishTask);
		if (!shutdown) {
			handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
		}
	}

	public void shutdown() {
		shutdown = true;
		handler.removeCallbacks(finishTask);
	}
}
