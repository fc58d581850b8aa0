/*
 * Null-tolerant equality check for any two objects, where two nulls count as equal.
 */
package com.iflytek.elpmobile.utils;

/**
 * 类名称：ObjectUtils
 */
public final class ObjectUtils {

	private ObjectUtils() {
	}

	/**
	 * Two nulls are equal.
	 */
	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
