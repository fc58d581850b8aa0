/*
 * Moves the seek bar and time labels with the player's progress broadcasts, and supplies the time
 * formatter that the Listen classes share.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

/**
 * 广播 "play time change"：播放器的当前位置 current 和总长 duration（毫秒），显示在进度条和时间上。
 * 用户正按着进度条时不移动滑块。
 */
class PlayProgressReceiver extends BroadcastReceiver {
	private final ListenActivity activity;

	PlayProgressReceiver(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while nothing is playing are ignored.
		if (!activity.playing) {
			return;
		}
		int current = intent.getIntExtra("current", 0);
		int duration = intent.getIntExtra("duration", 0);
		// A missing or zero duration keeps the previous max and total time.
		if (duration > 0) {
			activity.seekBar.setMax(duration);
			activity.totalTimeText.setText(formatTime(duration));
		}
		// isPressed is true while the user holds the bar, so the slider does not jump back under
		// the finger.
		if (!activity.seekBar.isPressed()) {
			activity.seekBar.setProgress(current);
			activity.currentTimeText.setText(formatTime(current));
		}
	}

	/**
	 * 毫秒转成 分:秒，如 65000 为 "1:05"。
	 */
	static String formatTime(int msec) {
		// Minutes are not wrapped into hours: 3725000 ms gives 62 minutes and 3725 % 60 = 5
		// seconds, so "62:05".
		return String.format(Locale.US, "%d:%02d", msec / 60000, msec / 1000 % 60);
	}
}
