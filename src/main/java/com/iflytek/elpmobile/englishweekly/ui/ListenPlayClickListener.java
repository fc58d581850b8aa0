/*
 * One click listener for the three transport buttons, dispatched on view id. The play button moves
 * between three cases using activity.playing and activity.pendingPlay.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.view.View;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.R;

/**
 * 播放按钮：未播放时开始播放当前题；播放中暂停（message 102）；暂停中继续（message 103）。
 * 上一题、下一题按钮切换题目。
 */
class ListenPlayClickListener implements View.OnClickListener {
	private final ListenActivity activity;

	ListenPlayClickListener(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play:
			// When not playing, the current item starts. When playing with pendingPlay true,
			// pendingPlay is cleared and the pause icon is shown. Otherwise pendingPlay is set and
			// the play icon is shown. So pendingPlay true means playback is paused, and the icon
			// shows what the next tap will do.
			if (!activity.playing) {
				activity.startPlayback();
			} else if (activity.pendingPlay) {
				activity.pendingPlay = false;
				EnglishWeeklyApplication.getPlayerHandler().sendEmptyMessage(103);
				activity.playButton.setImageResource(R.drawable.listen_pause);
			} else {
				activity.pendingPlay = true;
				EnglishWeeklyApplication.getPlayerHandler().sendEmptyMessage(102);
				activity.playButton.setImageResource(R.drawable.listen_play);
			}
			break;
		case R.id.btn_prev:
			activity.playPrevious();
			break;
		case R.id.btn_next:
			activity.playNext();
			break;
		default:
			break;
		}
	}
}
