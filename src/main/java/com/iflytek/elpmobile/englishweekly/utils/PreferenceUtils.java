package com.iflytek.elpmobile.englishweekly.utils;

/**
 * Second name for PreferencesUtil, over the same store.
 */
public class PreferenceUtils {

	public static boolean getBoolean(String key, boolean defValue) {
		return PreferencesUtil.getBoolean(key, defValue);
	}

	public static boolean put(String key, Object value) {
		return PreferencesUtil.commit(key, value);
	}
}
