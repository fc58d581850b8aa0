/*
 * Forwards closing of a Closeable to FileUtils.closeCloseable and adds no behavior of its own.
 */
package com.iflytek.elpmobile.utils;

import java.io.Closeable;

/**
 * 类名称：ReadFileUtils
 */
public final class ReadFileUtils {

	private ReadFileUtils() {
	}

	public static void closeCloseable(Closeable closeable) {
		FileUtils.closeCloseable(closeable);
	}
}
