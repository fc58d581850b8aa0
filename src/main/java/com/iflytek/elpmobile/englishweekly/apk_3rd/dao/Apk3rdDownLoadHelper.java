/*
 * Runs one resumable download of a recommended APK through RangeDownloadRequest and turns its
 * callbacks into Apk3rdDownLoadManager calls. Progress goes to sendProgress. Every ending
 * (success, failure, cancel, no SD card, no space) calls sendResetMsg, which removes the entry
 * from the manager's download map and asks the activity to reset its progress bar. On success the
 * saved file is also handed to the package installer.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd.dao;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.iflytek.elpmobile.englishweekly.apk_3rd.Apk3rdConst;
import com.iflytek.elpmobile.englishweekly.apk_3rd.model.Apk3rdInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.loopj.android.http.RangeDownloadRequest;

import java.io.File;

/**
 * apk下载类
 */
public class Apk3rdDownLoadHelper implements RangeDownloadRequest.IDownloadCallback {
	/**
	 * Template that the constructor fills with the package name; for example, com.a.b gives
	 * <external storage>/iflytek/apk/download/com.a.b.
	 */
	private String filePath = Environment.getExternalStorageDirectory()
			+ "/iflytek/apk/download/%s";
	private Apk3rdInfo mApk3Infor;
	private Context mContext;
	private RangeDownloadRequest mDownloadRequest = null;
	/**
	 * Content types the request is given to accept for the APK response.
	 */
	private String[] mAllowedContentTypes = new String[] { "apk",
			"application/octet-stream",
			"application/vnd.android.package-archive" };

	public Apk3rdDownLoadHelper(Apk3rdInfo infor, Context context) {
		mContext = context;
		mApk3Infor = infor;
		filePath = String.format(filePath, mApk3Infor.getPackageName());
	}

	/**
	 * 开始下载
	 */
	public void startDownLoad() {
		mDownloadRequest = new RangeDownloadRequest(mApk3Infor.getApkUrl(),
				null, mAllowedContentTypes);
		mDownloadRequest.setDownloadCallback(this);
		mDownloadRequest.setPath(filePath);
		mDownloadRequest.startDownLoad();
	}

	@Override
	public void noSpaceInfo() {
		Apk3rdDownLoadManager.getInstance().sendResetMsg(mApk3Infor);
		CustomToast.showToast(mContext, Apk3rdConst.NO_SPACE, 1000);
	}


	@Override
	public void cancalDownload() {
		Apk3rdDownLoadManager.getInstance().sendResetMsg(mApk3Infor);
	}

	@Override
	public boolean isCancel() {
		return false;
	}

	@Override
	public void onSuccess() {
		// Installation starts before the reset message, so the installer is launched before the
		// manager drops the entry for this URL.
		Apk3rdDownLoadManager.instanllAPK(new File(filePath), mContext);
		Apk3rdDownLoadManager.getInstance().sendResetMsg(mApk3Infor);
		Log.v("apk3rd", "onSuccess");
	}

	@Override
	public void onProcess(int position) {
		Apk3rdDownLoadManager.getInstance().sendProgress(mApk3Infor, position);
	}

	@Override
	public void onFailure() {
		Apk3rdDownLoadManager.getInstance().sendResetMsg(mApk3Infor);
		CustomToast.showToast(mContext,
				String.format(Apk3rdConst.FAILD_MSG, mApk3Infor.getTitle()), 1000);
		Log.v("apk3rd", "onFailure");
	}

	@Override
	public void noSDCard() {
		Apk3rdDownLoadManager.getInstance().sendResetMsg(mApk3Infor);
		CustomToast.showToast(mContext, Apk3rdConst.NO_SDCARD, 1000);
	}
}
