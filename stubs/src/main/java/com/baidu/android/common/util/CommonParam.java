package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

import com.baidu.android.common.security.MD5Util;

/**
 * Stand-in for the Baidu common library's device parameters (com.baidu.android.common.util.CommonParam).
 */
public class CommonParam {

	/**
	 * The device's client id: MD5 of ANDROID_ID and the package name, so it stays the same for
	 * this app on this device.
	 */
	public static String getCUID(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return MD5Util.toMd5((device + "|" + context.getPackageName()).getBytes(), true);
	}
}
