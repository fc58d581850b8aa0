/*
 * PlayCallback for ListenActivity's loading dialog; its only hook is onCancel.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Message;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.ui.base.PlayCallback;

/**
 * 用户取消“正在加载”对话框：停止播放器（message 105），播放状态回到初始。
 */
class ListenPlayCallback implements PlayCallback {
	private final ListenActivity activity;

	ListenPlayCallback(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		// Message.obtain takes a message from the shared pool. The player handler receives it
		// asynchronously, so resetPlayback runs before the player has acted on it.
		Message msg = Message.obtain();
		msg.what = 105;
		EnglishWeeklyApplication.getPlayerHandler().sendMessage(msg);
		activity.resetPlayback();
	}
}
