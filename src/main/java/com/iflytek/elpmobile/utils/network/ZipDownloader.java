/*
 * Downloads a zip archive to a file and then extracts it to a target location, turning the
 * download task's status reports into callbacks tagged with taskId. startDownload must run before
 * stopDownload or getTotalSize have any effect. Extraction begins from the Success report, on
 * whichever thread delivers it, and its outcome is reported as unzip complete or unzip failed.
 */
package com.iflytek.elpmobile.utils.network;

import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.utils.ZipUtils;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class ZipDownloader {

	public interface OnZipDownloadListener {
		void onDownloadStart(String taskId);

		void onDownloadProgress(String taskId, int progress);

		void onDownloadComplete(String taskId);

		void onDownloadFailed(String taskId);

		void onDownloadCancel(String taskId);

		void onUnZipComplete(String taskId);

		void onUnZipFailed(String taskId);
	}

	private OnZipDownloadListener mOnZipDownloadListener;
	private String downloadUrl;
	private String zipSavedFile;
	private String taskId;
	private String unzipSavedFile;

	/**
	 * Null until startDownload; the cast there holds because HTTPUtils.download always returns a
	 * DownloadTask.
	 */
	private DownloadTask downloadTask = null;

	public ZipDownloader(String downloadUrl, String taskId, String zipSavedFile, String unzipSavedFile,
			OnZipDownloadListener listener) {
		this.downloadUrl = downloadUrl;
		this.taskId = taskId;
		this.zipSavedFile = zipSavedFile;
		this.unzipSavedFile = unzipSavedFile;
		this.mOnZipDownloadListener = listener;
	}

	public void startDownload() {
		downloadTask = (DownloadTask) HTTPUtils.download(downloadUrl, this.zipSavedFile, new NetworkStatusListener() {
			@Override
			public void onProcess(TaskInfo taskInfo) {
				// Init and NotChange reports are dropped; Success reports completion first and
				// only then unzips, so listeners see download complete before any unzip callback.
				switch (taskInfo.getStatus()) {
				case Create:
					if (mOnZipDownloadListener != null) {
						mOnZipDownloadListener.onDownloadStart(taskId);
					}
					break;
				case Init:
					break;
				case Process:
					if (mOnZipDownloadListener != null) {
						mOnZipDownloadListener.onDownloadProgress(taskId, taskInfo.getProcess());
					}
					break;
				case Success:
					if (mOnZipDownloadListener != null) {
						mOnZipDownloadListener.onDownloadComplete(taskId);
					}
					unZip();
					break;
				case Fail:
					if (mOnZipDownloadListener != null) {
						mOnZipDownloadListener.onDownloadFailed(taskId);
					}
					break;
				case Cancel:
					if (mOnZipDownloadListener != null) {
						mOnZipDownloadListener.onDownloadCancel(taskId);
					}
					break;
				default:
					// ignore NotChange
					break;
				}
			}
		});
	}

	public void stopDownload() {
		// Does nothing before startDownload.
		if (downloadTask != null)
			downloadTask.cancelTask();
	}

	public long getTotalSize() {
		// -1 before startDownload; after it, the task's value, which stays 0 until its init has
		// read the remote length and is -1 if that read failed.
		return downloadTask != null ? downloadTask.getTotalSize() : -1;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new Thread() {
				@Override
				public void run() {
					unZip();
				}
			}.start();
		};
	};

	private void unZip() {
		ZipUtils zipUtils = new ZipUtils();

		// Starts non-zero so an exception during extraction is reported as an unzip failure; only
		// 0 from upZipFile counts as success.
		int unzipRes = 1;
		try {
			unzipRes = zipUtils.upZipFile(new File(this.zipSavedFile), this.unzipSavedFile);
		} catch (ZipException e) {
			e.printStackTrace();
			// 删除压缩文件
			File file = new File(this.zipSavedFile);
			// After an exception the downloaded archive is deleted; a failure code returned
			// without an exception leaves it in place.
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
			// 删除压缩文件
			File file = new File(this.zipSavedFile);
			file.delete();
		}

		// With no listener the extraction still happens, but nothing is reported.
		if (mOnZipDownloadListener == null) {
			return;
		}
		if (unzipRes == 0) {// 解压缩成功
			mOnZipDownloadListener.onUnZipComplete(taskId);
		} else {
			mOnZipDownloadListener.onUnZipFailed(taskId);
		}
	}
}
