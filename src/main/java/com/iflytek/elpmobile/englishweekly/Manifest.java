/*
 * Custom permission names as string constants, one for push messages, one for location service.
 */
package com.iflytek.elpmobile.englishweekly;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.iflytek.elpmobile.englishweekly.permission.JPUSH_MESSAGE";
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
