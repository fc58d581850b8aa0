package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface).
 * The real SDK registers the device with JPush's servers and keeps a push connection; this
 * one connects nowhere, so no push message ever arrives and every call returns at once.
 */
public class JPushInterface {

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
