/*
 * Handler.Callback that replays a tap on playButton when message 0 arrives.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 自动播放：message 0 模拟点击播放按钮。页面已在关闭时不再播放。
 */
class ListenAutoPlayCallback implements Handler.Callback {
	private final ListenActivity activity;

	ListenAutoPlayCallback(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0 && !activity.isFinishing()) {
			activity.playButton.performClick();
		}
		// Returning true for every message stops the Handler's own handleMessage from running,
		// even for what values other than 0.
		return true;
	}
}
