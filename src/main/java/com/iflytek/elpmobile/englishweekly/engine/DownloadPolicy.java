/*
 * Reads AppInfo's flag directly, so it follows the flag as soon as it changes.
 */
package com.iflytek.elpmobile.englishweekly.engine;

/**
 * Whether a download off Wi-Fi should still be announced in this launch.
 */
public class DownloadPolicy {

	public static boolean needsAlert() {
		return AppInfo.isNeedShowWifiAlertDialog();
	}
}
