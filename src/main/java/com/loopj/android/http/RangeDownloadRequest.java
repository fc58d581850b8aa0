/*
 * Downloads one URL to a file, resuming from the file's current length with an HTTP Range header.
 * Callers call setPath and setDownloadCallback before startDownLoad. Only responses with status
 * 200 or 206 and an allowed content type are written, and each outcome ends in exactly one
 * callback.
 */
package com.loopj.android.http;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.iflytek.elpmobile.utils.network.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * The app's own download request, kept in the package of the HTTP library it builds on (it is not
 * a class of that library).
 * 断点续传下载：已有部分文件时用 Range 接着下载并追加。
 * 在工作线程下载，回调都在主线程。
 */
public class RangeDownloadRequest {

	/**
	 * isCancel is called on the download thread after each read, and every other method is called
	 * on the main thread, so the cancel flag must be visible across threads.
	 */
	public interface IDownloadCallback {
		void noSpaceInfo();

		void cancalDownload();

		boolean isCancel();

		void onSuccess();

		void onProcess(int percent);

		void onFailure();

		void noSDCard();
	}

	private String mUrl;
	private String[] mAllowedContentTypes;
	private String mPath;
	private IDownloadCallback mCallback;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param url 下载地址
	 * @param params 附加的请求参数，可为null
	 * @param allowedContentTypes 允许的Content-Type（正则）
	 */
	public RangeDownloadRequest(String url, RequestParams params, String[] allowedContentTypes) {
		// Query parameters are folded into the URL once here, because download() opens mUrl
		// directly.
		mUrl = AsyncHttpClient.getUrlWithQueryString(true, url, params);
		mAllowedContentTypes = allowedContentTypes;
	}

	public void setDownloadCallback(IDownloadCallback callback) {
		mCallback = callback;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public void startDownLoad() {
		// Without mounted external storage, no thread starts and only noSDCard is reported.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			post(new Runnable() {
				public void run() {
					mCallback.noSDCard();
				}
			});
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = new File(mPath);
			// Creates any missing parent directories; file.length() then gives how many bytes an
			// earlier run left, or 0 for a new file.
			file.getParentFile().mkdirs();
			long done = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(DownloadTask.TIME_OUT);
			conn.setReadTimeout(DownloadTask.TIME_OUT);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// A 416 when no offset was sent falls through to the failure branch below.
			if (code == 416 && done > 0) {
				// 已下载完整
				finish(true);
				return;
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL
					|| !isAllowed(conn.getContentType())) {
				finish(false);
				return;
			}
			// Resetting done also makes the stream below truncate rather than append, so a 200
			// response rewrites the whole file.
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持续传，从头下载
				done = 0;
			}
			long left = conn.getContentLength();
			// total is -1 when the server sends no length; the percent then stays 0 and any end of
			// stream counts as success.
			long total = left < 0 ? -1 : done + left;
			// Only the remaining bytes are checked against free space, and nothing is written when
			// they don't fit.
			if (left > 0 && new StatFs(file.getParent()).getAvailableBytes() < left) {
				post(new Runnable() {
					public void run() {
						mCallback.noSpaceInfo();
					}
				});
				return;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file, done > 0);
			byte[] buffer = new byte[8192];
			int len;
			int lastPercent = -1;
			while ((len = in.read(buffer)) != -1) {
				if (mCallback.isCancel()) {
					post(new Runnable() {
						public void run() {
							mCallback.cancalDownload();
						}
					});
					return;
				}
				out.write(buffer, 0, len);
				done += len;
				// For example, 500 of 2000 bytes gives 25; a post is made only when the whole
				// percent changes, not once per 8 KB buffer.
				final int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					post(new Runnable() {
						public void run() {
							mCallback.onProcess(percent);
						}
					});
				}
			}
			out.close();
			out = null;
			// A length mismatch after the stream ends, such as a connection closed early, is
			// reported as a failure.
			finish(total < 0 || done == total);
		} catch (Exception e) {
			e.printStackTrace();
			finish(false);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean isAllowed(String contentType) {
		if (contentType == null) {
			return false;
		}
		// Pattern.matches needs each entry to match the whole Content-Type value, parameters such
		// as a charset included.
		for (String allowed : mAllowedContentTypes) {
			if (Pattern.matches(allowed, contentType)) {
				return true;
			}
		}
		return false;
	}

	private void finish(final boolean success) {
		post(new Runnable() {
			public void run() {
				if (success) {
					mCallback.onSuccess();
				} else {
					mCallback.onFailure();
				}
			}
		});
	}

	private void post(Runnable r) {
		mMainHandler.post(r);
	}
}
