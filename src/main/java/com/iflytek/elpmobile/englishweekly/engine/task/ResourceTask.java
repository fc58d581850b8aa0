/*
 * Queues a download for every question audio of a hot topic, passing the topic along with each
 * item. The download manager is fetched fresh on every call.
 */
package com.iflytek.elpmobile.englishweekly.engine.task;

import com.iflytek.elpmobile.englishweekly.common.data.AudioTTSItemInfo;
import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DownloadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.AudioTTSItemDownloadManager;

/**
 * Engine 4: keeps streamed resources on the device, each item's mp3 through download manager 0.
 */
public class ResourceTask {

	public void cacheHotTopic(HotTopicResourceInfo info) {
		AudioTTSItemDownloadManager downloads = (AudioTTSItemDownloadManager) ((DownloadManager) AppEngine
				.getInstance().getManager((byte) 5)).getDownloadManager(0);
		// An empty question list starts no downloads; a null list throws from the for-each loop.
		for (AudioTTSItemInfo item : info.mQuestions) {
			downloads.startDownload(item, info);
		}
	}
}
