package com.iflytek.elpmobile.englishweekly.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;

/**
 * The app's one settings store. Nothing initialises it: the context comes from AppEngine, which
 * the application sets up at start.
 */
public class PreferencesUtil {

	private static final String PREFS_NAME = "englishweekly";

	private static SharedPreferences getPreferences() {
		Context context = AppEngine.getInstance().getContext().getApplicationContext();
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores a Boolean, Integer, Long or Float as that type and anything else as its text; null
	 * removes the key.
	 */
	public static boolean commit(String key, Object value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		return editor.commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}
}
