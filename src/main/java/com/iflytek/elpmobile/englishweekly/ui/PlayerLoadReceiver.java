/*
 * Reacts to the player's load-state broadcasts only while ListenActivity is playing. Every
 * accepted broadcast closes the loading dialog, and then the state picks one branch.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;

/**
 * 广播 "player_load"：播放器的状态 state（ListenActivity.STATE_*）和总长 duration（毫秒）。
 * 加载完（播放或暂停）关闭加载框；出错回到初始；播完接着播下一题，最后一题播完回到初始。
 */
class PlayerLoadReceiver extends BroadcastReceiver {
	private final ListenActivity activity;

	PlayerLoadReceiver(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 已停止（取消加载、换题）后迟到的状态不再处理
		if (!activity.playing) {
			return;
		}
		// A missing state or duration reads as 0. A state that matches none of the STATE_ values
		// only closes the dialog.
		int state = intent.getIntExtra("state", 0);
		int duration = intent.getIntExtra("duration", 0);
		activity.loadingDialog.dismiss();
		if (state == activity.STATE_PLAY || state == activity.STATE_PAUSE) {
			activity.seekBar.setMax(duration);
			activity.totalTimeText.setText(PlayProgressReceiver.formatTime(duration));
			// For STATE_PAUSE the play button icon is left as it is.
			if (state == activity.STATE_PLAY) {
				activity.playButton.setImageResource(R.drawable.listen_pause);
			}
		} else if (state == activity.STATE_STOP) {
			activity.resetPlayback();
			CustomToast.show(activity, "音频加载失败，请检查网络后重试", 1000);
		} else if (state == activity.STATE_NEXT) {
			// Playback moves on only while a next title exists. With 3 titles and currentIndex 2,
			// the test 3 < 3 fails and playback resets.
			if (activity.currentIndex + 1 < activity.titles.size()) {
				activity.selectItem(activity.currentIndex + 1);
			} else {
				activity.resetPlayback();
			}
		}
	}
}
