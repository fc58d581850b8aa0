/*
 * Static shortcut that passes the context straight to LoginPromptDialog.showLoginDialog and keeps
 * no state of its own.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.content.Context;

import com.iflytek.elpmobile.englishweekly.ui.component.LoginPromptDialog;

/**
 * Asks a logged-out user to log in, with the app's standard login prompt.
 */
public class LoginPromptHelper {

	public static void show(Context context) {
		LoginPromptDialog.showLoginDialog(context);
	}
}
