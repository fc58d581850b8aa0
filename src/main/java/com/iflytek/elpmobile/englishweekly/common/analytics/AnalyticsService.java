/*
 * Background service that acts on the "action" extra of each start intent: "saveUserLog" uploads
 * the saved behaviour log, "saveUserInfo" locates the device and uploads a user record. Log upload
 * reads the file at the passed path, deletes it, wraps its comma-joined objects in brackets and
 * sends them URL-encoded in a "data" header of a POST. The user upload drives the first-start flag
 * shared with AnalyticsUtil: success sets it false, while upload or location failure sets it true
 * so the next AnalyticsHelper.onStart asks again. The service cannot be bound.
 */
package com.iflytek.elpmobile.englishweekly.common.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.iflytek.elpmobile.englishweekly.engine.lbs.LocationImpl;
import com.iflytek.elpmobile.englishweekly.engine.lbs.LocationInfo;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsService extends Service {

        /**
         * Both endpoints end in the fixed app id from AnalyticsUtil.
         */
        private final String STATISTIC_USER_SERVICE_URL = "http://appservice.example/elpmonitor/users/" + AnalyticsUtil.getAppId();
        private final String STATISTIC_USER_BEHAVIOUR_SERVICE_URL = "http://appservice.example/elpmonitor/useractions/" + AnalyticsUtil.getAppId();

        /**
         * One client, created in onCreate, serves every request of this service instance.
         */
        private AsyncHttpClient mRequester;
	
	private String mLogPath;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mRequester = new AsyncHttpClient();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service restarted by the system may receive a null intent, which is skipped.
		if (intent != null) {
			try { 
				String action = intent.getStringExtra("action");
				// A missing action throws here and is swallowed by the catch, so such intents do
				// nothing.
				if (action.equals("saveUserInfo")) {
					getUserLBSInfo();
				}else if (action.equals("saveUserLog")) {
					// Stored in a field because readLog takes the path from here.
					mLogPath = intent.getStringExtra("path");
					uploadLog();
				}
			}catch (Exception e) {
				
			}
		}
		return START_STICKY;
	}
	

	private void uploadLog() {
		String logData = readLog(); 
		// readLog gives null when no path was passed and "" when the file is missing or empty;
		// neither is sent.
		if(logData != null && !logData.equals("")){
			// E.g. file content "{a},{b}" is sent as "[{a},{b}]".
			String uploadString = ("[" + logData + "]");
			mRequester.addHeader("data", Uri.encode(uploadString));
			mRequester.post(STATISTIC_USER_BEHAVIOUR_SERVICE_URL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					Logger.d("AnalyticsService", "post log success");
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					Logger.d("AnalyticsService", "post log failed");
				}
				
			});
			
		}
	}

	private void getUserLBSInfo() {
		new LocationImpl(this,
				AnalyticsUtil.getLBSAppId(this),
				new LocationImpl.LocateListener() {

					@Override
					public void onLocateSuccess(LocationInfo locationInfo) {
						// Runs only after a location fix, so the user record always carries
						// province, city and district.
						uploadUserInfo(prepareUserData(AnalyticsService.this,
								locationInfo));
					}

					@Override
					public void onLocateFailed() {
						// Setting the flag back to true makes the next app start request the
						// location upload again.
						AnalyticsUtil.setFirstStartValue(
								AnalyticsUtil.SHARED_FIRST_START, true);
					}
				});
	}

	private void uploadUserInfo(String userData) {
		Log.i("test", "uploadUserInfo");
		if (!StringUtils.isEmpty(userData)) {
			mRequester.addHeader("data", Uri.encode(userData));
			mRequester.post(STATISTIC_USER_SERVICE_URL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// Once stored, isFirstStart returns false and no further user upload is
					// requested.
					AnalyticsUtil.setFirstStartValue(
							AnalyticsUtil.SHARED_FIRST_START, false);
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					AnalyticsUtil.setFirstStartValue(
							AnalyticsUtil.SHARED_FIRST_START, true);
				}
				
			});
			
		}
	}

	private String prepareUserData(Context context, LocationInfo locationInfo) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userid", AnalyticsUtil.getImei(context));
		paramMap.put("app", AnalyticsUtil.getAppId());
		String currentTime = new SimpleDateFormat("yyyyMMddHH")
				.format(new Date(System.currentTimeMillis()));
		// Same yyyyMMddHH integer as the behaviour events, with the same fallback when parsing
		// fails.
		int createTime = 2014010100;
		try {
			createTime = Integer.parseInt(currentTime);
		} catch (NumberFormatException e) {
			
		}
		paramMap.put("createtime", createTime);
		paramMap.put("province", locationInfo.getProvince());
		paramMap.put("city", locationInfo.getCity());
		paramMap.put("district ", locationInfo.getDistrict());
		Gson gson = new Gson();
		String data = gson.toJson(paramMap);
		// The single record is wrapped in a JSON array, matching the bracketed form of the log
		// upload.
		return "[" + data  + "]";
	}
	
	// reads the saved log and deletes the file afterwards
	private String readLog() {
		FileInputStream stream;
		String log = "";
		try {
			// Returns before any file access, so no deletion is attempted without a path.
			if (mLogPath == null || mLogPath.equals("")){
					return null;
			}
			stream = new FileInputStream(mLogPath);
			InputStreamReader inputStreamReader = null;
			try {
				inputStreamReader = new InputStreamReader(stream, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			BufferedReader reader = new BufferedReader(
					inputStreamReader);
			StringBuffer sb = new StringBuffer("");
			String line;
			try {
				// Lines are joined with no separator; the writer adds no newlines, so the
				// comma-separated content stays intact.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			log = sb.toString();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// The file is deleted whatever the read outcome, so each log file is read for upload only
		// once.
		File saveFile = new File(mLogPath);
		if (saveFile.exists()) {
			saveFile.delete();
		}
		return log;
	}


}
