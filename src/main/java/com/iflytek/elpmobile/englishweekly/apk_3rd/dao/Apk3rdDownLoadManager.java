/*
 * Process-wide registry of APK downloads in progress, keyed by download URL. Download callbacks
 * call sendProgress and sendResetMsg, which update the caches. When an activity has set a Handler,
 * they also post REFRESH_PROGRESS or RESET_STATUS for it to apply. Progress bar views are kept in
 * a set and matched by the Apk3rdInfo stored as each view's tag, so every registered view must
 * carry such a tag. All of this state lives in the single instance returned by getInstance.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd.dao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.iflytek.elpmobile.englishweekly.apk_3rd.Apk3rdConst;
import com.iflytek.elpmobile.englishweekly.apk_3rd.model.Apk3rdInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.RoundProgressBar;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Apk3rdDownLoadManager {

	private static Apk3rdDownLoadManager s_Manager;
	private Map<String, Apk3rdInfo> mDownLoadMap;
	/**
	 * Last reported percent per URL, kept even while no handler is set, so a reopened list can
	 * restore it.
	 */
	private Map<String, Integer> mProgress; // 进度缓存
	private Handler mHandler;
	/**
	 * Views registered by add or initProgressBar; clearProgressBars empties it when the activity
	 * goes away.
	 */
	private Set<View> mProgressSet;

	private Apk3rdDownLoadManager() {
		mDownLoadMap = new HashMap<String, Apk3rdInfo>();
		mProgress = new HashMap<String, Integer>();
		mProgressSet = new HashSet<View>();
		mHandler = null;
	}

	public static synchronized Apk3rdDownLoadManager getInstance() {
		if (s_Manager == null) {
			s_Manager = new Apk3rdDownLoadManager();
		}
		return s_Manager;
	}

	public void setHandler(Handler mHandlerP) {
		mHandler = mHandlerP;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 添加下載
	 * 
	 * @param infor
	 * @param holder
	 */
	public void add(Apk3rdInfo infor, View holder) {
		// Null infos are ignored. A second add for the same URL replaces the stored info, and
		// re-adding a view already in the set has no effect.
		if (infor != null) {
			mDownLoadMap.put(infor.getApkUrl(), infor);
			mProgressSet.add(holder);
		}
	}

	/**
	 * 查找下载是否存在
	 * 
	 * @param infor
	 * @param mProgressBar
	 */
	public void initProgressBar(Apk3rdInfo infor, View mProgressBar) {
		// A recycled row is tracked again only while its URL is still downloading. Its bar then
		// gets the cached percent, if one has been reported yet.
		if (isDownLoadIng(infor)) {
			mProgressSet.add(mProgressBar);
			if (mProgress.containsKey(infor.getApkUrl())) {
				((RoundProgressBar) mProgressBar).setProgress(mProgress
						.get(infor.getApkUrl()));
			}
		}
	}

	public RoundProgressBar getProgressBar(String url) {
		Iterator<View> iterator = mProgressSet.iterator();
		RoundProgressBar bar = null;
		while (iterator.hasNext()) {
			View holder = iterator.next();
			// The first view whose tag URL equals url wins; the result is null when none matches.
			if (StringUtils
					.isEqual(((Apk3rdInfo) holder.getTag()).getApkUrl(), url)) {
				bar = (RoundProgressBar) holder;
				break;
			}
		}
		return bar;
	}

	/**
	 * 判断是否在下载
	 * 
	 * @param infor
	 * @return
	 */
	public boolean isDownLoadIng(Apk3rdInfo infor) {
		return infor == null ? false : mDownLoadMap.containsKey(infor
				.getApkUrl());
	}

	public void removeApk3rdInfo(Apk3rdInfo infor) {
		if (infor != null && mDownLoadMap.containsKey(infor.getApkUrl())) {
			mDownLoadMap.remove(infor.getApkUrl());
			mProgress.remove(infor.getApkUrl());
		}
	}

	public void removeProgressbar(String url) {
		Iterator<View> iterator = mProgressSet.iterator();
		View delete = null;
		while (iterator.hasNext()) {
			View holder = iterator.next();
			if (StringUtils
					.isEqual(((Apk3rdInfo) holder.getTag()).getApkUrl(), url)) {
				delete = holder;
				break;
			}
		}
		// If nothing matched, delete stays null and the set is left unchanged.
		mProgressSet.remove(delete);
	}

	public void clearProgressBars() {
		mProgressSet.clear();
	}

	public void sendProgress(Apk3rdInfo infor, int progress) {
		mProgress.put(infor.getApkUrl(), progress);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Apk3rdConst.REFRESH_PROGRESS;
			Bundle data = new Bundle();
			data.putInt(Apk3rdConst.PROGRESS_KEY, progress);
			data.putString(Apk3rdConst.URL_KEY, infor.getApkUrl());
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 重置下载状态
	 * 
	 * @param infor
	 */
	public void sendResetMsg(Apk3rdInfo infor) {
		// The entry is removed before posting, so isDownLoadIng already reports false when the
		// activity handles RESET_STATUS.
		removeApk3rdInfo(infor);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Apk3rdConst.RESET_STATUS;
			Bundle data = new Bundle();
			data.putString(Apk3rdConst.URL_KEY, infor.getApkUrl());
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 * @param context
	 */
	public static void instanllAPK(File file, Context context) {
		// A missing file is skipped without notice. Otherwise the installer is started in a new
		// task, which startActivity needs when called from a non-activity context.
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
}
