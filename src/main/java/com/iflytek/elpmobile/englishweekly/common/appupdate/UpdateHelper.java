/*
 * Checks the server for a newer build and, when one exists and autoShow is set, shows UpdateDialog
 * with this object as its listener. checkUpdate sends the local version code, the SDK version and
 * the user id through the NetworkManager, and the response handler compares versions and reports
 * to UpdateListener. mUpdateInfo is set only when a newer build is found, and onPostChoiced needs
 * it to start DownloaderService with the url, the target file path and the UpdateInfo.
 */
package com.iflytek.elpmobile.englishweekly.common.appupdate;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateDialog.PostChoiceListener;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.common.phone.DeviceModel;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler.checkUpdateResponseHandler;
import com.iflytek.elpmobile.utils.AppInfoUtils;

import java.io.File;

public class UpdateHelper implements PostChoiceListener{
	
	private static final String TAG = "UpdateHelper";
	
	private Context mContext;
	
	private UpdateListener mUpdateListener;
	
	private UpdateInfo mUpdateInfo;
	private String dirPath;
	private UpdateDialog updateDialog;
	/**
	 * False by default, so the two-argument constructor only reports results and never shows the
	 * dialog.
	 */
	private boolean autoShow = false;

	public UpdateHelper(Context context, UpdateListener updateListener) {
		this(context, false, updateListener);
	}
	
	public UpdateHelper(Context context, boolean show, UpdateListener updateListener) {
		mContext = context;
		this.autoShow = show;
		mUpdateListener = updateListener;
	}
	
	public void checkUpdate() {
		final int sdkVersion = DeviceModel.getSdkVersion();
		final int versionCode = AppInfoUtils.getVersionCode(mContext);
		String userId = UserInfo.getInstance().getUserId();
		NetworkManager netManager = (NetworkManager) AppEngine.getInstance().getManager((byte) 1);
		netManager.checkUpdate(versionCode, sdkVersion, userId, new checkUpdateResponseHandler() {
			
			@Override
			public void onSuccess(UpdateInfo ui) {
				// With no listener the whole response is dropped, including the dialog.
				if (mUpdateListener == null)
					return;
				// The server build id is a string parsed here, so it must be numeric. For example
				// "25" against a local 24 counts as new, while an equal or lower value goes to
				// onAlreadyNew.
				if (Integer.parseInt(ui.getVersionCode()) > versionCode) {
					mUpdateListener.onHasNew(ui);
					mUpdateInfo = ui;
					if (autoShow) {
					    updateDialog = new UpdateDialog(mContext, ui, UpdateHelper.this);
					    updateDialog.showDialog();
					}
				} else {
					mUpdateListener.onAlreadyNew();
				}
			}
			
			@Override
			public void onFailed(int errCode, String err) {
				if (mUpdateListener != null)
					mUpdateListener.onFailed(err);
				
			}
		});
	}
	
	
	/**
	 * 获得APP自动升级时下载文件的存放路径
	 */

	private String getDlFileName() {
		// Creates the download directory if needed and stores it in dirPath as a side effect;
		// version name X gives .../download/EnglishWeekly_Android_X.apk.
		String mPath = EnglishWeeklyApplication.APP_PATH
				+ "/download/";
		File mFile = new File(mPath);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}

		dirPath = mFile.getAbsolutePath() + "/";

		return dirPath + "EnglishWeekly_Android_"
				+ mUpdateInfo.getAppVersion() + ".apk";
	}
	
	@Override
	public void onPostChoiced() {
		// The start is skipped while the service is already running, so a second tap does not
		// begin a parallel download into the same file.
		if (!isServiceRunning()) {
			if (mUpdateInfo != null) {
				Bundle bundle = new Bundle();
				bundle.putCharSequence("url", mUpdateInfo.getAppUrl());
				bundle.putString("filePath", getDlFileName());
				bundle.putSerializable("UpdateInfo", mUpdateInfo);
				
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, DownloaderService.class);
				
				mIntent.putExtras(bundle);
				
				mContext.startService(mIntent);
			}
		}
		
	}
	
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(android.app.Activity.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// The match is on the fully qualified class name as a string, so moving or renaming
			// DownloaderService means updating this literal.
			if ("com.iflytek.elpmobile.englishweekly.common.appupdate.DownloaderService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
}
