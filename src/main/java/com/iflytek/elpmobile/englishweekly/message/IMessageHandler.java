/*
 * Callback contract for listeners that MessageCenter calls with each message it dispatches.
 */
package com.iflytek.elpmobile.englishweekly.message;

import android.os.Message;

public interface IMessageHandler
{
	public void onHandleMessage(Message message);
}
