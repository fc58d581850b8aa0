/*
 * Holds one audio download task: where to fetch the file, where to save it and the resource it
 * belongs to. It also derives a task ID from the URL.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.File;
import java.io.Serializable;

public class AudioDownloadInfo implements Serializable {
	private static final long serialVersionUID = 5664262601767619276L;

	// 下载地址
	private String mDownUrl;
	// 保存路径
	private String mSavedDirectory;
	// 文件名称
	private String mSavedFileName;
	// 题库信息
	private BaseResourceInfo mResInfo;
	// 唯一ID
	private int taskId;

	public AudioDownloadInfo(String downUrl, String directory, String filename, BaseResourceInfo resInfo) {
		mDownUrl = downUrl;
		mSavedDirectory = directory;
		mSavedFileName = filename;
		mResInfo = resInfo;

		// The ID is the URL's hashCode, so downUrl must not be null, and two tasks with the same
		// URL share an ID.
		taskId = mDownUrl.hashCode();
	}

	public String getUrl() {
		return mDownUrl;
	}

	public String getDirectory() {
		return mSavedDirectory;
	}

	/**
	 * Joins the directory and file name with the platform separator, e.g. "/sdcard/audio" and
	 * "a.mp3" give "/sdcard/audio/a.mp3".
	 */
	public String getPath() {
		return new StringBuilder(String.valueOf(mSavedDirectory)).append(File.separator).append(mSavedFileName).toString();
	}

	public String getFileName() {
		return mSavedFileName;
	}

	public BaseResourceInfo getResInfo() {
		return mResInfo;
	}

	public int getTaskId() {
		return taskId;
	}
}
