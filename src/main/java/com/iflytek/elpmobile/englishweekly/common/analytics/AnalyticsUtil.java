/*
 * Static helpers shared by the analytics classes: a device identifier, random session ids, a fixed
 * app id, manifest meta-data lookup, the log file path and a first-start flag kept in
 * SharedPreferences named after the package. Lookups are cached lazily in static fields and
 * retried while empty or negative. Preferences are opened only by isFirstStart, so
 * setFirstStartValue writes nothing until isFirstStart has run once in the process.
 */
package com.iflytek.elpmobile.englishweekly.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.UUID;

public class AnalyticsUtil {

	public static final String SHARED_FIRST_START = "firststart";

	private static final String mAppKey = "iflytek_app_id";
	private static final String mLBSAppKey = "baidu_lbs_app_id";

	private static SharedPreferences mShared;
	private static String mAppid = null;
	private static String mLBSAppId = null;
	private static int mVersionCode = -1;
	private static String mLogPath = null;

	public static boolean isFirstStart(Context context, String shared_key) {
		createShared(context);
		// Defaults to true, so a fresh install or a missing key counts as a first start.
		boolean ret = getBoolean(shared_key, true);
		return ret;
	}

	public static void setFirstStartValue(String shared_key, boolean ret) {
		putBoolean(shared_key, ret);
	}

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to the Wi-Fi MAC address when the telephony id is null or empty.
		String IMEI = tm.getDeviceId();
		if (IMEI == null || IMEI.equals("")) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			IMEI = info.getMacAddress();
		}
		return IMEI;

	}

	public static String createSession() {
		UUID.randomUUID();
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	public static int getAppId() {
		// Constant id used in both upload URLs and every record.
		return 2;
	}

	public static String getLBSAppId(Context context) {
		if (mLBSAppId == null || mLBSAppId.equals("")) {
			// A missing meta-data key yields null, which keeps the cache empty so the next call
			// looks again.
			mLBSAppId = getMetaDataValue(context, mLBSAppKey);
		}
		return mLBSAppId;
	}

	public static int getVersionCode(Context context) {
		// -1 marks "not loaded"; if the package lookup fails it stays -1 and the next call
		// retries.
		if (mVersionCode < 0) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
				mVersionCode = pinfo.versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mVersionCode;
	}

	public static String getAnalyticsPath(Context context) {
		if (mLogPath == null || mLogPath.equals("")) {
			File f = new File(context.getFilesDir(), "analytics");
			// Creates the analytics directory under the app's files folder so the log file can be
			// created later.
			f.mkdirs();
			mLogPath = f.getAbsolutePath() + "/log.txt";
		}
		return mLogPath;
	}

	private static String getMetaDataValue(Context context, String metaKey) {
		String chid = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			chid = appInfo.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return chid;
	}

	private static boolean getBoolean(String key, boolean defValue) {
		boolean ret = defValue;
		if (null != mShared) {
			ret = mShared.getBoolean(key, defValue);
		}
		return ret;
	}

	private static boolean putBoolean(String key, boolean value) {
		boolean success = false;

		if (null == mShared) {
			// Without preferences opened by isFirstStart the write is dropped and false is
			// returned.
			return false;
		}

		SharedPreferences.Editor editor = mShared.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and reports whether the value was stored.
		success = editor.commit();
		return success;
	}

	private static void createShared(Context context) {
		if (null == mShared) {
			String sName = context.getPackageName();
			mShared = context.getSharedPreferences(sName, Context.MODE_PRIVATE);
		}
	}
}
