/*
 * Performs one HTTP GET on a new thread and reports it through onProcess: Init, then Process, then
 * one of Success, Fail or Cancel. The body is read fully into memory, decoded as UTF-8, and stored
 * as the result before finish reports it.
 */
package com.iflytek.elpmobile.utils.network;

import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.Logging;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * GET请求任务，响应正文（UTF-8）放在TaskInfo.getResult()
 */
public class HttpGetTask extends AbstractTask {

	private static final String TAG = "HttpGetTask";

	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIME_OUT = 20 * 1000;

	public HttpGetTask(String url, NetworkStatusListener statusListener) {
		super(url, statusListener);
	}

	@Override
	public boolean init() {
		// Any status other than Create fails here with the stored reason. This includes the Fail
		// set by the constructor for a bad url.
		if (NetworkStatus.Create != mNetworkInfo.getStatus()) {
			onProcess(0, NetworkStatus.Fail, mNetworkInfo.getReason());
			return false;
		}
		onProcess(0, NetworkStatus.Init, NetworkStatusReason.OK);
		return true;
	}

	@Override
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If start is called without init, init runs here; a task already in Init skips
				// it.
				if (NetworkStatus.Init != mNetworkInfo.getStatus() && !init()) {
					return;
				}
				onProcess(0, NetworkStatus.Process, NetworkStatusReason.OK);

				NetworkStatus status = NetworkStatus.Success;
				NetworkStatusReason reason = NetworkStatusReason.OK;
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					conn = (HttpURLConnection) mURL.openConnection();
					conn.setConnectTimeout(TIME_OUT);
					conn.setReadTimeout(TIME_OUT);
					// Any code other than 200, such as 204 or 404, fails with ConnectionError and
					// the body is not read.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						status = NetworkStatus.Fail;
						reason = NetworkStatusReason.ConnectionError;
					} else {
						is = conn.getInputStream();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int len;
						// The cancel flag is checked before each read, so a cancel takes effect
						// after at most one more 4096-byte block.
						while (!mNeedCancel && (len = is.read(buf)) != -1) {
							bos.write(buf, 0, len);
						}
						mNetworkInfo.setResult(bos.toString("UTF-8"));
					}
				} catch (IOException e) {
					Logging.e(TAG, String.format("httpGet error!e.getMessage:%s", e.getMessage()));
					status = NetworkStatus.Fail;
					reason = NetworkStatusReason.NetError;
				} finally {
					FileUtils.closeCloseable(is);
					if (conn != null) {
						conn.disconnect();
					}
				}

				// A cancel overrides every other outcome, including an IOException.
				if (mNeedCancel) {
					status = NetworkStatus.Cancel;
					reason = NetworkStatusReason.OK;
				}
				finish(status, reason);
			}
		}).start();
	}

	@Override
	public void finish(NetworkStatus status, NetworkStatusReason reason) {
		// Success forces the progress to 100. Other outcomes keep the stored progress, which this
		// task only ever sets to 0.
		onProcess(NetworkStatus.Success == status ? 100 : mNetworkInfo.getProcess(), status, reason);
	}
}
