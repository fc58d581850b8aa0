/*
 * Static entry points that create a network task, start it and hand it back as a TaskHandle the
 * caller keeps.
 */
package com.iflytek.elpmobile.utils.network;

import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;

public class HTTPUtils {

	public static final String HTTP_HEAD_SPEEX = "speex";

	public static final String HTTP_HEAD_PHOTO = "photo";

	/**
	 * Only init is called on this task; start never is, and it has no listener.
	 */
	public static void initHandler() {
		HttpGetTask task = new HttpGetTask("http://www.vendor.example", null);
		task.init();
	}

	public static TaskHandle download(String url, String filePath, NetworkStatusListener listener) {
		DownloadTask task = new DownloadTask(url, filePath, listener);
		// The download runs on its own thread started inside start, so this returns at once.
		task.start();
		return task;
	}
	public static TaskHandle httpGet(String url, NetworkStatusListener listener){
		HttpGetTask task = new HttpGetTask(url, listener);
		task.start();
		return task;
	}
}
