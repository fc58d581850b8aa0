/*
 * Static null-tolerant string checks (empty, blank, equal, ASCII) and number parsing that returns
 * a default instead of throwing.
 */
package com.iflytek.elpmobile.utils;

import android.widget.TextView;

/**
 * 类名称：StringUtils
 * 类描述：字符串判断与转换
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * null or length 0
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The text of the view is empty.
	 */
	public static boolean isEmpty(TextView view) {
		return view == null || isEmpty(view.getText());
	}

	/**
	 * Two nulls are equal.
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * null, empty or only whitespace
	 */
	public static boolean isAllSpace(CharSequence str) {
		// trim removes every char up to U+0020, so tabs and newlines also count as space.
		return str == null || str.toString().trim().length() == 0;
	}

	/**
	 * Every char is in 0..127.
	 */
	public static boolean isASCII(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// chars compare as unsigned 16-bit values, so any non-ASCII char, including
			// surrogates, exceeds 127.
			if (str.charAt(i) > 127) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 0 for null, empty or bad input
	 */
	public static int parseInt(String str) {
		return parseInt(str, 0);
	}

	public static int parseInt(String str, int def) {
		try {
			// trim lets " 42 " parse to 42. A null str throws NullPointerException, which lands in
			// the catch and returns def.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseLong(String str, long def) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
