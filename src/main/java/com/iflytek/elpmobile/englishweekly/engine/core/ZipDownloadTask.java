/*
 * Binds ZipDownloader to the app's download and resource folders for one paper; start only calls
 * startDownload.
 */
package com.iflytek.elpmobile.englishweekly.engine.core;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.utils.network.ZipDownloader;

import java.io.File;

/**
 * Downloads a paper's zip to downloadPath/<paperId>.zip and unzips it into resourcePath.
 */
public class ZipDownloadTask extends ZipDownloader {

	public ZipDownloadTask(String url, String paperId, OnZipDownloadListener listener) {
		// The paths are read when the task is built, e.g. paper p1 gives <downloadPath>/p1.zip.
		super(url, paperId, EnglishWeeklyApplication.downloadPath + File.separator + paperId + ".zip",
				EnglishWeeklyApplication.resourcePath, listener);
	}

	public void start() {
		startDownload();
	}
}
