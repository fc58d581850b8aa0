/*
 * Records user actions as JSON objects, joining them into one static comma-separated string that
 * is appended to a log file when a logout event arrives. A single shared instance comes from
 * getInstance. onStart creates the session id every later event carries, hands any log file left
 * on disk to AnalyticsService for upload, logs "login", and asks the service for a location upload
 * while the first-start flag is still true. onEnd, onResume and onPause each record one event
 * through onEvent, which formats and buffers it.
 */
package com.iflytek.elpmobile.englishweekly.common.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
	public static AnalyticsHelper s_AnalyticsHelper;
	private static Object obj = new Object();
	private static String s_UserBehaviorLog = "";
	private String mSession;
	/**
	 * Only setSessionContinueMillis writes this, and it accepts only values above 30000.
	 */
	private long mSessionContinueMillis = 30000;

	public static String getUserBehaviorLog() {
		return s_UserBehaviorLog;
	}

	public static void setUserBehaviorLog(String xx) {
		s_UserBehaviorLog = xx;
	}

	public static AnalyticsHelper getInstance() {
		synchronized (obj) {
			if (s_AnalyticsHelper == null) {
				s_AnalyticsHelper = new AnalyticsHelper();
			}
		}
		return s_AnalyticsHelper;
	}

	public void onStart(Context context) {
		mSession = AnalyticsUtil.createSession();
		// Any file on disk holds events from an earlier logout, so it is sent off before this
		// session starts writing.
		if (logIsExists(AnalyticsUtil.getAnalyticsPath(context))) {
			uploadLog(context);
		}
		onEvent(context, "login");
		if (AnalyticsUtil.isFirstStart(context,
				AnalyticsUtil.SHARED_FIRST_START)) {
			uploadUserLBSInfo(context);
		}
	}

	public void onEnd(Context context) {
		onEvent(context, "logout");
	}

	public void onResume(Context context) {
		onEvent(context, "resume");
	}

	public void onPause(Context context) {
		onEvent(context, "pause");
	}

	public void onEvent(Context context, String actionName) {
		String data = prepareData(context, actionName);
		recordLog(context, data, actionName);
	}

	public void setSessionContinueMillis(long interval) {
		if (interval > 30000) {
			mSessionContinueMillis = interval;
		}
	}

	private void recordLog(Context context, String data, String actionName) {
		try {
			String formerLog = getUserBehaviorLog();
			String currentLog = "";
			if (StringUtils.isEmpty(formerLog)) {
				currentLog = data;
			} else {
				if (!StringUtils.isEmpty(data)) {
					// E.g. buffer "{a}" plus new data "{b}" becomes "{a},{b}".
					currentLog = formerLog + "," + data;
				}
			}
			setUserBehaviorLog(currentLog);
			// the accumulated log is only written to disk on logout
			if (actionName.equals("logout")) {
				File saveFile = new File(
						AnalyticsUtil.getAnalyticsPath(context));
				String log = getUserBehaviorLog();
				if (!saveFile.exists()) {
					saveFile.createNewFile();
				} else if (saveFile.length() > 0) {
					log = "," + log;
				}
				write(saveFile, log);
				// Clearing the buffer after writing stops the same events from being appended
				// twice.
				setUserBehaviorLog("");
			}
		} catch (IOException e) {

		}
	}

	private boolean logIsExists(String path) {
		File saveFile = new File(path);
		return saveFile.exists();
	}

	private void write(File file, String data) {
		FileOutputStream fos;
		try {
			// Opened in append mode so earlier sessions' events stay in the file.
			fos = new FileOutputStream(file, true);
			try {
				fos.write(data.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	private String prepareData(Context context, String actionName) {
		String data = formatData(context, actionName);
		return data;
	}

	private String formatData(Context context, String actionName) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userid", AnalyticsUtil.getImei(context));
		paramMap.put("sessionid", mSession);
		paramMap.put("action", actionName);
		paramMap.put("app", AnalyticsUtil.getAppId());
		// The module is the runtime class name of the context that reported the event.
		paramMap.put("module", context.getClass().getName());
		String currentTime = new SimpleDateFormat("yyyyMMddHH")
				.format(new Date(System.currentTimeMillis()));
		int createTime = 2014010100;
		try {
			// Hour-resolution time as a yyyyMMddHH integer; if parsing fails the fixed fallback
			// value is kept.
			createTime = Integer.parseInt(currentTime);
		} catch (NumberFormatException e) {

		}
		paramMap.put("actiontime", createTime);
		paramMap.put("osversion", "android" + Build.VERSION.RELEASE);
		// Resolution is written height first, then width, e.g. "1280*720".
		paramMap.put("resolution", "" + OSUtils.getScenceHeight() + "*"
				+ OSUtils.getScenceWidth());
		Gson gson = new Gson();
		String data = gson.toJson(paramMap);
		return data;
	}

	private void uploadLog(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AnalyticsService.class);
		intent.putExtra("action", "saveUserLog");
		intent.putExtra("path", AnalyticsUtil.getAnalyticsPath(context));
		// The service reads this path, uploads its content and deletes the file.
		context.startService(intent);
	}

	private void uploadUserLBSInfo(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AnalyticsService.class);
		intent.putExtra("action", "saveUserInfo");
		context.startService(intent);
	}

}
