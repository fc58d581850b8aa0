/*
 * Static, in-memory app facts: the Wi-Fi alert flag lives only as long as the process and reads
 * false until the application sets it; getVersionName asks AppInfoUtils for the manifest value.
 */
package com.iflytek.elpmobile.englishweekly.engine;

import android.content.Context;

import com.iflytek.elpmobile.utils.AppInfoUtils;

/**
 * Facts about this run of the app.
 */
public class AppInfo {

	/**
	 * Whether the "not on Wi-Fi" alert is still shown before a download. The application sets it
	 * on start; choosing "不再提醒" in an alert clears it until the process ends.
	 */
	private static volatile boolean sShowWifiAlertDialog;

	/**
	 * A volatile write, so a change from any thread is seen by the next reader.
	 */
	public static void setShowWifiAlertDialog(boolean show) {
		sShowWifiAlertDialog = show;
	}

	public static boolean isNeedShowWifiAlertDialog() {
		return sShowWifiAlertDialog;
	}

	/**
	 * The manifest's versionName, or "" when it is not set.
	 */
	public static String getVersionName(Context context) {
		return AppInfoUtils.getVersionName(context);
	}
}
