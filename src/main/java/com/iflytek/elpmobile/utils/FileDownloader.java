/*
 * Wraps one HTTP download: the constructor stores a task id, URL, target path and listener, and
 * startDownload hands the URL and path to HTTPUtils.download and keeps the returned DownloadTask.
 * Status reports from the network layer arrive through a NetworkStatusListener and are turned into
 * OnDownloadListener callbacks tagged with the task id. stopDownload and getTotalSize only act
 * once startDownload has stored a task.
 */
package com.iflytek.elpmobile.utils;

import com.iflytek.elpmobile.utils.network.DownloadTask;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

/**
 * 类名称：FileDownloader
 * 类描述：文件下载工具类包装
 */
public class FileDownloader {
    private String downloadUrl;
    private String taskId;
    private String savedFilePath;
    private OnDownloadListener mOnDownloadListener;
    /**
     * Null until startDownload runs, which is why stopDownload and getTotalSize check it first.
     */
    private DownloadTask downloadTask = null;

    public FileDownloader(String taskId, String downloadUrl, String savedFilePath, OnDownloadListener listener) {
        this.downloadUrl = downloadUrl;
        this.taskId = taskId;
        this.savedFilePath = savedFilePath;
        this.mOnDownloadListener = listener;
    }

    public void startDownload() {
        // Calling startDownload again replaces the stored task, so stopDownload then reaches only
        // the most recent one.
        downloadTask = (DownloadTask) HTTPUtils.download(downloadUrl, savedFilePath, new NetworkStatusListener() {
            @Override
            public void onProcess(TaskInfo taskInfo) {
                // Each status maps to one listener method. A null listener makes every status a
                // no-op, and any unlisted status falls to default and is ignored.
                switch (taskInfo.getStatus()) {
                    case Create:
                        if (mOnDownloadListener != null) {
                            mOnDownloadListener.onDownloadStart(taskId);
                        }
                        break;
                    case Process:
                        if (mOnDownloadListener != null) {
                            // The value from getProcess is passed on unchanged as the progress
                            // argument.
                            mOnDownloadListener.onDownloadProgress(taskId, taskInfo.getProcess());
                        }
                        break;
                    case Success:
                        if (mOnDownloadListener != null) {
                            mOnDownloadListener.onDownloadComplete(taskId);
                        }
                        break;
                    case Cancel:
                        if (mOnDownloadListener != null) {
                            mOnDownloadListener.onDownloadCancel(taskId);
                        }
                        break;
                    case Fail:
                        if (mOnDownloadListener != null) {
                            mOnDownloadListener.onDownloadFailed(taskId);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void stopDownload() {
        if (downloadTask != null) {
            downloadTask.cancelTask();
        }
    }

    public long getTotalSize() {
        // -1 means no download has been started yet.
        return downloadTask != null ? downloadTask.getTotalSize() : -1;
    }

    public interface OnDownloadListener {
        void onDownloadStart(String tag);

        void onDownloadProgress(String tag, int progress);

        void onDownloadComplete(String tag);

        void onDownloadCancel(String tag);

        void onDownloadFailed(String tag);
    }
}
