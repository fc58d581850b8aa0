/*
 * Downloads single item audio files and, once one finishes, records its owning resource in the
 * download table. startDownload skips an item whose id is already in progress or whose target file
 * already exists. Otherwise it registers the item under its itemId and the resource under its
 * resourceId, then starts a FileDownloader whose task id is the itemId. The shared listener drops
 * the item entry on failure, cancel or completion, changing the item map under a lock on the SYNC
 * string.
 */
package com.iflytek.elpmobile.englishweekly.engine.manager.download;

import android.content.Context;

import com.iflytek.elpmobile.englishweekly.book.model.BookResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.AudioTTSItemInfo;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.db.DownloadTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.FileDownloader;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AudioTTSItemDownloadManager implements IDownloadManager {
	/**
	 * Items keyed by itemId while their download runs; startDownload checks it to refuse a second
	 * start of the same item.
	 */
	private Map<String, AudioTTSItemInfo> mItemDownloadMap = new HashMap<String, AudioTTSItemInfo>();
	/**
	 * Resources keyed by resourceId, looked up by onDownloadComplete to pick the row written to
	 * the download table.
	 */
	private Map<String, BaseResourceInfo> mResourceMap = new HashMap<String, BaseResourceInfo>();
	private String SYNC = "sync";
	private Context mContext;
	private FileDownloader.OnDownloadListener mDownloadListener = new FileDownloader.OnDownloadListener() {
		
		@Override
		public void onDownloadStart(String taskId) {
			
		}
		
		@Override
		public void onDownloadProgress(String taskId, int progress) {
			
		}
		
		@Override
		public void onDownloadFailed(String taskId) {
			synchronized (SYNC) {
				if (mItemDownloadMap.containsKey(taskId))
					mItemDownloadMap.remove(taskId);
			}
		}
		
		@Override
		public void onDownloadComplete(String taskId) {
			synchronized (SYNC) {
				if (mItemDownloadMap.containsKey(taskId))
					mItemDownloadMap.remove(taskId);
			}
			// The resource id is split out of the task id (the itemId) by
			// AudioTTSItemInfo.seperateResID, so items sharing a resource map to one entry.
			String resId = AudioTTSItemInfo.seperateResID(taskId);
			BaseResourceInfo mResource = mResourceMap.get(resId);
			// Book resources are not written to this download table; every other resource is.
			if (!StringUtils.isEmpty(resId)
					&& !(mResource instanceof BookResourceInfo)) {
				DownloadTableManager tableManager = (DownloadTableManager) ((DBManager) AppEngine
						.getInstance().getManager((byte) 2))
						.getTableManager("downloadTable");
				tableManager.insertDownloadInfo(mResource);
			}
		}
		
		@Override
		public void onDownloadCancel(String taskId) {
			synchronized (SYNC) {
				if (mItemDownloadMap.containsKey(taskId))
					mItemDownloadMap.remove(taskId);
			}
		}
	};
	
	public AudioTTSItemDownloadManager(Context context) {

	}

	@Override
	public int DownloadManagerID() {
		return AUDIO_TTS_ITEM_ID;
	}
	
	/**
	 * A null item or an itemId already in the map returns at once with no callback.
	 */
	public void startDownload(AudioTTSItemInfo item,BaseResourceInfo resource) {
		if (item == null || mItemDownloadMap.containsKey(item.itemId))
			return;
		String filePath = item.localPath + File.separator
				+ item.audioFileName;
		File downFile = new File(filePath);
		// An existing file counts as already downloaded, so no listener event is fired for it.
		if (downFile.exists())
			return;
		else {
			File localFolder = new File(item.localPath);
			if (!localFolder.exists())
				localFolder.mkdirs();
		}
		// Both entries are registered before the download starts so that the completion callback
		// can find them.
		synchronized (SYNC) {
			mItemDownloadMap.put(item.itemId, item);
			mResourceMap.put(item.resourceId, resource);
		}		
		FileDownloader downloader = new FileDownloader(item.itemId,
				item.audioUrl, filePath, mDownloadListener);
		downloader.startDownload();
	}

}
