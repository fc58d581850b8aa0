/*
 * Downloads and unpacks exam-paper zips, keeping per-paper state records keyed by paper id and
 * reporting each step to an optional outer listener. startDownLoad deletes any earlier zip, marks
 * the record in progress, and starts a ZipDownloader that saves under the zip folder and unzips
 * into the resource folder. After a successful unzip, saveDownLoadLog asks the network manager for
 * the paper's resource list and inserts each resource into the downloadTable. It then writes a
 * downloadLog entry and drops the record. Failed steps drop the record, and a failed or empty list
 * request deletes the zip. No downloader handle is kept, and cancel events are ignored.
 */
package com.iflytek.elpmobile.englishweekly.engine.manager.download;

import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.db.DownloadLogManager;
import com.iflytek.elpmobile.englishweekly.db.DownloadTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.network.ZipDownloader;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PaperZipDownLoadManager implements IDownloadManager {

	/**
	 * Per-paper record; branchOfficeId and modifyTime are what addDownLog writes to the
	 * downloadLog table.
	 */
	public class ZipDownloadInfo {
		public String paperId;
		public String branchOfficeId;
		public String modifyTime;
		public DownState downState = DownState.Normal;
		public int progress = -1;
	}

	public static enum DownState {
		Normal, DownloadProgress, DownloadComplete, DownloadFailed, UnZipFailed, UnZipComplete
	}

	/**
	 * Keys are held weakly, so a record can vanish once nothing else references its id string, and
	 * later updates for it are then skipped.
	 */
	private Map<String, ZipDownloadInfo> mPaperDownStateMap = new WeakHashMap<String, ZipDownloadInfo>();
	private ZipDownloader.OnZipDownloadListener mDownListener;
	private static Object obj = new Object();

	public void setDownListener(ZipDownloader.OnZipDownloadListener down) {
		mDownListener = down;
	}

	/**
	 * recourseId fills the same ZipDownloader constructor slot that BookZipDownLoadManager fills
	 * with the download URL.
	 */
	public void startDownLoad(String recourseId, String paperId) {
		deleteZip(paperId);
		// State is set to in-progress before the outer listener hears of the start, so a listener
		// reading the record sees progress 0.
		updatePaperDownState(paperId, 0, DownState.DownloadProgress);
		if (mDownListener != null) {
			mDownListener.onDownloadStart(paperId);
		}
		String zipDownloadFile = BaseGlobalVariablesUtil.getZipPath()
				+ File.separator + paperId + ".zip";
		String unzipFile = BaseGlobalVariablesUtil.getResourcePath();
		ZipDownloader downloadManager = new ZipDownloader(recourseId, paperId,
				zipDownloadFile, unzipFile, new ZipDownloader.OnZipDownloadListener() {
					@Override
					public void onUnZipFailed(String paperId) {
						updatePaperDownState(paperId, -1, DownState.UnZipFailed);
						if (mDownListener != null) {
							mDownListener.onUnZipFailed(paperId);
						}
						removewPaperDownState(paperId);

					}

					@Override
					public void onUnZipComplete(String paperId) {
						updatePaperDownState(paperId, 101,
								DownState.UnZipComplete);
						if (mDownListener != null) {
							mDownListener.onUnZipComplete(paperId);
						}
						// The record is kept here; saveDownLoadLog removes it only after the
						// resource list request returns.
						saveDownLoadLog(paperId);
					}

					@Override
					public void onDownloadStart(String paperId) {
						updatePaperDownState(paperId, 0,
								DownState.DownloadProgress);
						if (mDownListener != null) {
							mDownListener.onDownloadStart(paperId);
						}
					}

					@Override
					public void onDownloadProgress(String paperId, int progress) {
						updatePaperDownState(paperId, progress,
								DownState.DownloadProgress);
						if (mDownListener != null) {
							mDownListener.onDownloadProgress(paperId, progress);
						}
					}

					@Override
					public void onDownloadFailed(String paperId) {
						updatePaperDownState(paperId, -1,
								DownState.DownloadFailed);
						if (mDownListener != null) {
							mDownListener.onDownloadFailed(paperId);
						}
						removewPaperDownState(paperId);

					}

					@Override
					public void onDownloadComplete(String paperId) {
						// Download completion stores 100, while a finished unzip stores 101, so
						// the two stages can be told apart by progress.
						updatePaperDownState(paperId, 100,
								DownState.DownloadComplete);
						if (mDownListener != null) {
							mDownListener.onDownloadComplete(paperId);
						}
					}

					// Cancel is ignored: the record keeps its last state and the outer listener is
					// not told.
					@Override
					public void onDownloadCancel(String taskId) {

					}
				});
		downloadManager.startDownload();
	}

	public void addPaperDownState(String paperId, ZipDownloadInfo zipDownloadInfo) {
		if (!mPaperDownStateMap.containsKey(paperId)) {
			mPaperDownStateMap.put(paperId, zipDownloadInfo);
		}
	}

	/**
	 * Returns null when the paper is already registered, so callers then need getPaperDownState
	 * for the existing record.
	 */
	public ZipDownloadInfo addPaperDownState(PaperInfo paperInfo) {
		ZipDownloadInfo downState = null;
		if (!mPaperDownStateMap.containsKey(paperInfo.getPaperId())) {
			downState = new ZipDownloadInfo();
			downState.paperId = paperInfo.getPaperId();
			downState.modifyTime = paperInfo.getModifyTime();
			downState.branchOfficeId = paperInfo.getBranchOfficeId();
			mPaperDownStateMap.put(downState.paperId, downState);
			downState = getPaperDownState(downState.paperId);
		}
		return downState;
	}

	public ZipDownloadInfo getPaperDownState(String paperId) {
		if (mPaperDownStateMap.containsKey(paperId)) {
			return mPaperDownStateMap.get(paperId);
		}
		return null;
	}

	/**
	 * Runs after an unzip completes; the resource list comes back asynchronously, and all table
	 * writes and cleanup happen in the handler.
	 */
	public void saveDownLoadLog(final String resId) {
		NetworkManager networkManager = (NetworkManager) AppEngine.getInstance()
				.getManager((byte) 1);
		networkManager.getResourceListById(resId, 0, 100,
				new ResponseHandler.resListResponseHandler() {

					@Override
					public void onSuccess(List<BaseResourceInfo> resourceInfos) {
						// A null or empty list deletes the zip but leaves the record in the map,
						// unlike the non-empty and failure branches.
						if (resourceInfos == null
								|| resourceInfos.size() == 0) {
							deleteZip(resId);
						} else {
							for (BaseResourceInfo info : resourceInfos) {
								String fileName = BaseGlobalVariablesUtil
										.getResourcePath()
										+ File.separator
										+ info.mResId;
								File file = new File(fileName);
								// Every inserted row gets the size "0K" regardless of the files on
								// disk.
								info.mMp3Size = "0K";
								DBManager dbManager = (DBManager) AppEngine
										.getInstance().getManager((byte) 2);
								DownloadTableManager tableManager = (DownloadTableManager) dbManager
										.getTableManager("downloadTable");
								tableManager.insertDownloadInfo(info);
							}
							// addDownLog must run before the record is removed because it reads
							// branchOfficeId and modifyTime; with no record it deletes the zip
							// instead.
							addDownLog(resId);
							removewPaperDownState(resId);
						}

					}

					@Override
					public void onFailed(String errorDescription) {
						// On a failed request the record is dropped and the zip deleted, so
						// nothing is logged for this paper.
						removewPaperDownState(resId);
						deleteZip(resId);
					}
				});
	}

	public void clear() {

	}

	private void deleteZip(String paperId) {
		String zipSavedFile = BaseGlobalVariablesUtil.getZipPath()
				+ File.separator + paperId + ".zip";
		File file = new File(zipSavedFile);
		if (file.exists()) {
			file.delete();
		}
	}

	private void removewPaperDownState(String paperId) {
		if (mPaperDownStateMap.containsKey(paperId)) {
			mPaperDownStateMap.remove(paperId);
		}
	}

	/**
	 * Synchronized on this manager, so concurrent completions write their log rows one at a time.
	 */
	private synchronized void addDownLog(String paperId) {
		ZipDownloadInfo downState = getPaperDownState(paperId);
		if (downState == null) {
			deleteZip(paperId);
		} else {
			DBManager dbManager = (DBManager) AppEngine.getInstance()
					.getManager((byte) 2);
			DownloadLogManager logTableManager = (DownloadLogManager) dbManager
					.getTableManager("downloadLog");
			logTableManager.addDownLog(paperId, downState.branchOfficeId,
					downState.modifyTime);
		}
	}

	/**
	 * Ids with no record are ignored, so events for papers never registered or already removed
	 * change nothing.
	 */
	private void updatePaperDownState(String paperId, int progress,
			DownState downState) {
		ZipDownloadInfo downInfo = getPaperDownState(paperId);
		if (downInfo != null) {
			downInfo.downState = downState;
			downInfo.progress = progress;
		}
	}

	@Override
	public int DownloadManagerID() {
		return PAPER_ZIP_ID;
	}
}
