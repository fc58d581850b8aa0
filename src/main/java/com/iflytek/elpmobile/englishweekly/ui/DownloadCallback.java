/*
 * Mirrors ZipDownloader events, keyed by paper id, into ZipDownLoadManager through update. The
 * terminal events (download failure, unzip success, unzip failure) then drop the entry, so only
 * papers still in progress keep one.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import com.iflytek.elpmobile.englishweekly.ui.ZipDownLoadManager.DownState;
import com.iflytek.elpmobile.utils.network.ZipDownloader;

/**
 * 记录下载、解压的每一步并告知管理器的监听者；失败时去掉记录，解压完成后写下载日志再去掉记录。
 */
class DownloadCallback implements ZipDownloader.OnZipDownloadListener {
	private final ZipDownLoadManager manager;

	DownloadCallback(ZipDownLoadManager manager) {
		this.manager = manager;
	}

	/**
	 * The entry is written before the manager's single listener (if set) is called, so the
	 * listener reads the new state. A listener that defers its work, such as a posted redraw, may
	 * find the entry already removed by the caller.
	 */
	private void update(String paperId, int progress, DownState state) {
		manager.updateEntryState(paperId, progress, state);
		if (manager.listener != null) {
			manager.listener.onDownloadUpdate(paperId);
		}
	}

	@Override
	public void onDownloadStart(String paperId) {
		update(paperId, 0, DownState.DownloadProgress);
	}

	@Override
	public void onDownloadProgress(String paperId, int progress) {
		update(paperId, progress, DownState.DownloadProgress);
	}

	@Override
	public void onDownloadComplete(String paperId) {
		update(paperId, 100, DownState.DownloadComplete);
	}

	@Override
	public void onDownloadFailed(String paperId) {
		update(paperId, -1, DownState.DownloadFailed);
		ZipDownLoadManager.removeEntry(manager, paperId);
	}

	@Override
	public void onDownloadCancel(String paperId) {
	}

	@Override
	public void onUnZipComplete(String paperId) {
		update(paperId, 101, DownState.UnZipComplete);
		manager.logDownload(paperId);
		ZipDownLoadManager.removeEntry(manager, paperId);
	}

	@Override
	public void onUnZipFailed(String paperId) {
		update(paperId, -1, DownState.UnZipFailed);
		ZipDownLoadManager.removeEntry(manager, paperId);
	}
}
