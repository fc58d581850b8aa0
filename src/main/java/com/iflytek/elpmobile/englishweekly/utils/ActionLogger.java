package com.iflytek.elpmobile.englishweekly.utils;

import com.iflytek.elpmobile.utils.Logger;

/**
 * Traces user actions in the log.
 */
public class ActionLogger {

	private static final String TAG = "ActionLogger";

	/**
	 * Logs the method that called it (class, method and line).
	 */
	public static void record() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length > 1) {
			Logger.d(TAG, stack[1].getClassName() + "." + stack[1].getMethodName() + ":" + stack[1].getLineNumber());
		}
	}

	/**
	 * Folder for cached recording data (the app's temp folder).
	 */
	public static String getCachePath() {
		return BaseGlobalVariablesUtil.getELPTempPath();
	}
}
