/*
 * Forwards error logs unchanged to Logger.e.
 */
package com.iflytek.elpmobile.utils;

/**
 * 类名称：Logging
 * 类描述：日志，交给Logger输出
 */
public final class Logging {

	private Logging() {
	}

	public static void e(String tag, String msg) {
		Logger.e(tag, msg);
	}
}
