package com.baidu.android.feedback.c;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Baidu feedback SDK's user settings (com.baidu.android.feedback.c.c): the user
 * name and contact given to FeedbackManager.setUserInfo, and the push user id and channel id
 * (never set by this app), kept in the SDK's own preferences.
 */
public class c {

	private static final String PREFS = "baidu_feedback";

	public static void a(Context context, String name, String contact) {
		prefs(context).edit().putString("user_name", name).putString("user_contact", contact).commit();
	}

	/** 用户名 */
	public static String a(Context context) {
		return prefs(context).getString("user_name", null);
	}

	/** 联系方式 */
	public static String b(Context context) {
		return prefs(context).getString("user_contact", null);
	}

	public static String c(Context context) {
		return prefs(context).getString("userid", null);
	}

	public static String d(Context context) {
		return prefs(context).getString("channelid", null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
