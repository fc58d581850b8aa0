/*
 * Answers whether the active network is connected, and whether it is Wi-Fi, using
 * ConnectivityManager. The differently named public methods all delegate to these two checks.
 */
package com.iflytek.elpmobile.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 类名称：NetworkUtils
 * 类描述：网络连接状态
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean haveInternet(Context context) {
		return isConnected(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isConnected(context);
	}

	public static boolean isnetWorkAvilable(Context context) {
		return isConnected(context);
	}

	/**
	 * 当前连接是否为WiFi
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A connected mobile or Ethernet network gives false, and so does having no active
		// network.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWiFiActive(Context context) {
		return isWifi(context);
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated like no active network, so every check then returns false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
