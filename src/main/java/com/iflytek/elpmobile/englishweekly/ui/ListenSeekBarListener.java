/*
 * Links the seek bar to playback. Progress is in milliseconds because the receivers set the bar's
 * max to the track duration, so the value is formatted and sent to the player unchanged.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.widget.SeekBar;

/**
 * 拖动进度条：拖动时在气泡里显示时间，松手后播放器跳到该位置（毫秒）。未在播放时进度回到 0。
 */
class ListenSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final ListenActivity activity;

	ListenSeekBarListener(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			activity.seekBar.setPopText(PlayProgressReceiver.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.seekBar.setPopText(PlayProgressReceiver.formatTime(seekBar.getProgress()));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (activity.playing) {
			// The time label is set at once instead of waiting for the next progress broadcast.
			ListenActivity.sendPlayMessage(seekBar.getProgress());
			activity.currentTimeText.setText(PlayProgressReceiver.formatTime(seekBar.getProgress()));
		} else {
			seekBar.setProgress(0);
		}
	}
}
