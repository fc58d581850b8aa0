/*
 * Forwards messages from anywhere in the app to the open screens. Both methods look up the manager
 * registered under id 0 on every call and let its snapshot-and-deliver logic pick the receivers,
 * so this class holds no state of its own.
 */
package com.iflytek.elpmobile.englishweekly.engine.impl;

import android.os.Message;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.core.ContextEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;

/**
 * Engine 0: passes messages to the open screens through the ActivityManager, which delivers them
 * on the main thread.
 */
public class MessageEngine extends ContextEngine {

	/**
	 * To every open screen.
	 */
	public void sendMessage(Message msg) {
		activityManager().sendMessageToAll(msg);
	}

	/**
	 * To the open screens whose activityId is the given one.
	 */
	public void notifyMessage(byte activityId, Message msg) {
		activityManager().sendMessageByActivityId(activityId, msg);
	}

	private static ActivityManager activityManager() {
		// The cast relies on id 0 mapping to ActivityManager, whose managerId returns 0.
		return (ActivityManager) AppEngine.getInstance().getManager((byte) 0);
	}
}
