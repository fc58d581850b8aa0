package org.tengxin;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.bramevo.BroadCastHandler.AbBroadcastReceiver;

/**
 * Stand-in for apkplug's internal org.tengxin.ReceiverHandler: a Handler (on the thread that
 * makes it) that hands one broadcast to the plug-in receiver a host-side wrapper has loaded.
 * The receiver gets the application as its Context; nothing happens when the wrapper has none.
 */
public class ReceiverHandler extends Handler {

	private final AbBroadcastReceiver wrapper;
	private final Intent intent;

	public ReceiverHandler(AbBroadcastReceiver wrapper, PlugBundle bundle, Intent intent) {
		this.wrapper = wrapper;
		this.intent = intent;
	}

	@Override
	public void handleMessage(Message msg) {
		BroadcastReceiver receiver = AbBroadcastReceiver.getReceiver(wrapper);
		if (receiver != null) {
			receiver.onReceive(ActivityThread.currentApplication(), intent);
		}
	}
}
