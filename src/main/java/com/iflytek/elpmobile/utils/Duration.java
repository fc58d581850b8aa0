/*
 * Tracks one timestamp to throttle repeated actions: check elapsed(ms) before acting, and call
 * update() when the action runs.
 */
package com.iflytek.elpmobile.utils;

/**
 * 类名称：Duration
 * 类描述：记录上次更新的时间，用于防止连续点击
 */
public class Duration {

	private long mLastTime = 0;

	/**
	 * True when at least ms milliseconds have passed since the last update(); always true before
	 * the first update().
	 */
	public boolean elapsed(long ms) {
		// Uses wall-clock time, so changing the system clock can make this pass early or late.
		return System.currentTimeMillis() - mLastTime >= ms;
	}

	public void update() {
		mLastTime = System.currentTimeMillis();
	}
}
