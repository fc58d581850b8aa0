/*
 * Handler for ListenActivity whose only action is for what 5: arg1 goes to selectItem as the item
 * index, and every other message is ignored.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 听力目录页的消息：what 5 跳到 arg1 那一题并开始播放。
 */
class ListenMessageHandler extends Handler {
	private final ListenActivity activity;

	ListenMessageHandler(ListenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 5) {
			activity.selectItem(msg.arg1);
		}
	}
}
