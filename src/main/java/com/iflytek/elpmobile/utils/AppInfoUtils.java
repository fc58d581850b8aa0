/*
 * Reads the app's own package data: the version code (taken from AnalyticsUtil), the version name
 * and application meta-data strings. When the package cannot be found, the exception is printed
 * and turned into an empty string or null, so callers never see NameNotFoundException.
 * getAppVersionName and getMetaValue are plain aliases.
 */
package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.iflytek.elpmobile.englishweekly.common.analytics.AnalyticsUtil;

/**
 * 类名称：AppInfoUtils
 * 类描述：应用版本与meta-data
 */
public final class AppInfoUtils {

	private AppInfoUtils() {
	}

	/**
	 * -1 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		return AnalyticsUtil.getVersionCode(context);
	}

	/**
	 * "" when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// The manifest may omit versionName, so null is mapped to the empty string as well.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getAppVersionName(Context context) {
		return getVersionName(context);
	}

	/**
	 * The application's meta-data string under key, or null when there is none.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			// GET_META_DATA is needed; without it the metaData bundle is not filled in.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// getString also returns null when the key is absent or holds a value that is not a
			// string.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getMetaValue(Context context, String key) {
		return getMetaData(context, key);
	}
}
