/*
 * A single shared instance whose download call builds and starts a fresh FileDownloader for each
 * request. The instance itself holds no per-download state.
 */
package com.iflytek.elpmobile.utils;

/**
 * Downloads one URL to a file; the listener hears of it with the file path as the tag.
 */
public class Downloader {
	private static final Downloader instance = new Downloader();

	public static Downloader getInstance() {
		return instance;
	}

	public void download(String url, String path, FileDownloader.OnDownloadListener listener) {
		new FileDownloader(path, url, path, listener).startDownload();
	}
}
