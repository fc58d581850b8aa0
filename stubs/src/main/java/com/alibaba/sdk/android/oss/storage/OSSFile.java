package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Stand-in for the Alibaba Cloud OSS Android SDK v1 object (com.alibaba.sdk.android.oss.storage.OSSFile).
 * An upload is one HTTP PUT of the whole file to http://&lt;bucket&gt;.&lt;host&gt;/&lt;object key&gt; on a
 * worker thread (the real SDK uploads in resumable parts); the callback is called on that
 * thread: onProgress as bytes go out, then onSuccess for a 2xx answer, else onFailure.
 */
public class OSSFile {

	private final OSSBucket bucket;
	private final String objectKey;
	private File uploadFile;
	private String contentType;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		this.uploadFile = file;
		this.contentType = contentType;
	}

	public void ResumableUploadInBackground(final SaveCallback callback) {
		new Thread("OSSFile upload " + objectKey) {
			@Override
			public void run() {
				try {
					put(callback);
					callback.onSuccess(objectKey);
				} catch (Exception e) {
					callback.onFailure(objectKey, new OSSException(objectKey, e));
				}
			}
		}.start();
	}

	private void put(SaveCallback callback) throws IOException, URISyntaxException {
		if (bucket.hostId == null) {
			throw new IllegalStateException("no OSS host set (OSSService.setGlobalDefaultHostId)");
		}
		String url = new URI("http", bucket.name + "." + bucket.hostId, "/" + objectKey, null, null).toASCIIString();
		int total = (int) uploadFile.length();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(total);
			if (contentType != null) {
				connection.setRequestProperty("Content-Type", contentType);
			}
			InputStream in = new FileInputStream(uploadFile);
			try {
				OutputStream out = connection.getOutputStream();
				byte[] buffer = new byte[8192];
				int sent = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					sent += n;
					callback.onProgress(objectKey, sent, total);
				}
				out.close();
			} finally {
				in.close();
			}
			int code = connection.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + " for PUT " + url);
			}
		} finally {
			connection.disconnect();
		}
	}
}
