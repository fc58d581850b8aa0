/*
 * Reports the external storage root and its mount state, and display sizes in pixels from two
 * sources. One is the activity window captured by InitOs and cached in static fields. The other is
 * the system Resources metrics, which need no activity.
 */
package com.iflytek.elpmobile.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * 类名称：OSUtils
 * 类描述：SD卡与屏幕信息
 */
public final class OSUtils {

	/**
	 * Size of the activity window read by InitOs; 0 until then.
	 */
	private static int sScenceWidth = 0;

	private static int sScenceHeight = 0;

	private OSUtils() {
	}

	/**
	 * 外部存储根目录，与EnglishWeeklyApplication.APP_PATH同根
	 */
	public static String getSdCardDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean IsSdCardMounted() {
		// Only MEDIA_MOUNTED counts, so read-only storage reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean ExistSDCard() {
		return IsSdCardMounted();
	}

	/**
	 * Reads the display size of the activity's window.
	 */
	public static void InitOs(Activity activity) {
		if (activity == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		// The window's metrics can differ from the system metrics used by getScreenWidth and
		// getScreenHeight.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		sScenceWidth = dm.widthPixels;
		sScenceHeight = dm.heightPixels;
	}

	/**
	 * The size read by InitOs, or the screen size when InitOs has not run.
	 */
	public static int getScenceHeight() {
		return sScenceHeight > 0 ? sScenceHeight : getScreenHeight();
	}

	public static int getScenceWidth() {
		return sScenceWidth > 0 ? sScenceWidth : getScreenWidth();
	}

	public static int getScreenHeight() {
		// Resources.getSystem() gives system-wide metrics that do not depend on any activity.
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
