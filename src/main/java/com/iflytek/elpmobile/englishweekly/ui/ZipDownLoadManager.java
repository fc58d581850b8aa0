/*
 * Tracks one download entry per paper id and runs zip downloads for them through a lazily created
 * shared instance. A caller creates an entry with createEntry, then startDownload removes any old
 * zip, marks the entry in progress at 0, tells the listener and starts a ZipDownloadTask whose
 * DownloadCallback is bound to this manager. updateEntryState and logDownload look entries up by
 * paper id, so they only have effect once an entry exists; logDownload either records the entry in
 * the download log or, with no entry, deletes the zip.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.db.DownloadLogManager;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.core.DataEngine;
import com.iflytek.elpmobile.englishweekly.engine.core.ZipDownloadListener;
import com.iflytek.elpmobile.englishweekly.engine.core.ZipDownloadTask;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public final class ZipDownLoadManager {
	/**
	 * Maps paper id to DownloadEntry, created as a WeakHashMap in the constructor.
	 */
	Map entries;
	private static Object lock = new Object();
	public static ZipDownLoadManager instance;

	public static ZipDownLoadManager getInstance() {
		// The static lock makes the null check and the creation one step, so concurrent first
		// calls share one instance.
		synchronized(lock) {
			if (instance == null) {
				instance = new ZipDownLoadManager();
			}
			return instance;
		}
	}

	ZipDownloadListener listener;
	public final void setListener(ZipDownloadListener downloadListener) {
		listener = downloadListener;
	}

	public static void init() {
	}

	public ZipDownLoadManager() {
		entries = new WeakHashMap();
	}

	/**
	 * Unknown paper ids are ignored; state and progress are set together on the stored entry.
	 */
	final void updateEntryState(String paperId, int progress, DownState state) {
		DownloadEntry entry = getEntry(paperId);
		if (entry != null) {
			entry.state = state;
			entry.progress = progress;
		}
	}

	static void deleteZipFile(String paperId) {
		// The zip path is downloadPath, the separator, the paper id and ".zip", so paper 123 gives
		// downloadPath/123.zip.
		String systemPath = new StringBuilder(String.valueOf(EnglishWeeklyApplication.downloadPath)).append(File.separator).append(paperId).append(".zip").toString();
		File file = new File(systemPath);
		if (file.exists()) {
			file.delete();
		}
	}

	static void removeEntry(ZipDownLoadManager manager, String paperId) {
		if (manager.entries.containsKey(paperId)) {
			manager.entries.remove(paperId);
		}
	}

	final synchronized void logDownload(String paperId) {
		DownloadEntry entry = getEntry(paperId);
		if (entry == null) {
			deleteZipFile(paperId);
		} else {
			DownloadLogManager downloadLogManager = (DownloadLogManager) ((DataEngine) EngineProvider.getInstance().getEngine((byte) 2)).getManager("downloadLog");
			downloadLogManager.addDownLog(paperId, entry.branchOfficeId, entry.modifyTime);
		}
	}

	public final void startDownload(String url, String paperId) {
		deleteZipFile(paperId);
		updateEntryState(paperId, 0, DownState.DownloadProgress);
		if (listener != null) {
			listener.onDownloadStart(paperId);
		}
		new ZipDownloadTask(url, paperId, new DownloadCallback(this)).start();

	}

	public final DownloadEntry createEntry(PaperInfo paperInfo) {
		// A paper id already present returns null rather than a second entry, so callers must
		// handle null.
		if (entries.containsKey(paperInfo.getPaperId())) {
			return null;
		} else {
			DownloadEntry entry = new DownloadEntry(this);
			entry.paperId = paperInfo.getPaperId();
			entry.modifyTime = paperInfo.getModifyTime();
			entry.branchOfficeId = paperInfo.getBranchOfficeId();
			entries.put(entry.paperId, entry);
			return getEntry(entry.paperId);
		}
	}

	public final DownloadEntry getEntry(String paperId) {
		if (entries.containsKey(paperId)) {
			return (DownloadEntry) entries.get(paperId);
		} else {
			return null;
		}
	}

	public static enum DownState {
		Normal,
		DownloadProgress,
		DownloadComplete,
		DownloadFailed,
		UnZipFailed,
		UnZipComplete
	}
}
