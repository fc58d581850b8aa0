/*
 * Base for network tasks. It holds the parsed URL, a cancel flag, and a TaskInfo that subclasses
 * change through onProcess. onProcess updates the shared TaskInfo under the instance lock and
 * posts a snapshot to the listener on the main looper. As a result, callbacks arrive in posting
 * order and never see later changes. Subclasses implement init, start and finish; cancelTask only
 * sets a flag that their work loops must poll.
 */
package com.iflytek.elpmobile.utils.network;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络任务基类。状态回调通过主线程的Handler送出，每次回调得到当时状态的副本。
 */
public abstract class AbstractTask implements TaskHandle {

	/**
	 * Bound to the main looper, so listener calls always run on the UI thread, whichever thread
	 * reports.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/**
	 * null when the url could not be parsed; the task then starts in status Fail with reason
	 * ConnectionError.
	 */
	protected URL mURL;

	/**
	 * volatile, so a worker thread sees a cancel set from another thread.
	 */
	protected volatile boolean mNeedCancel = false;

	protected TaskInfo mNetworkInfo;

	private final NetworkStatusListener mStatusListener;

	/**
	 * Reports status Create to the listener.
	 */
	public AbstractTask(String url, NetworkStatusListener statusListener) {
		mStatusListener = statusListener;
		mNetworkInfo = new TaskInfo();
		try {
			mURL = new URL(url);
		} catch (MalformedURLException e) {
			mURL = null;
		}
		// The Create snapshot is taken before Fail is stored, so the listener first receives
		// Create with OK even for a bad url.
		onProcess(0, NetworkStatus.Create, NetworkStatusReason.OK);
		if (mURL == null) {
			mNetworkInfo.mStatus = NetworkStatus.Fail;
			mNetworkInfo.mReason = NetworkStatusReason.ConnectionError;
		}
	}

	@Override
	public void cancelTask() {
		mNeedCancel = true;
	}

	/**
	 * Stores the progress and, unless they are NotChange, the status and reason, then reports a
	 * copy to the listener on the main thread.
	 */
	protected void onProcess(int process, NetworkStatus status, NetworkStatusReason reason) {
		final TaskInfo info;
		synchronized (this) {
			mNetworkInfo.mProcess = process;
			if (NetworkStatus.NotChange != status) {
				mNetworkInfo.mStatus = status;
			}
			if (NetworkStatusReason.NotChange != reason) {
				mNetworkInfo.mReason = reason;
			}
			// The copy is taken inside the lock, so the progress, status and reason it carries
			// belong to the same update.
			info = new TaskInfo(mNetworkInfo);
		}
		if (mStatusListener != null) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					mStatusListener.onProcess(info);
				}
			});
		}
	}

	/**
	 * Moves the task from Create to Init; false (and Fail reported) when it cannot start.
	 */
	public abstract boolean init();

	public abstract void start();

	public abstract void finish(NetworkStatus status, NetworkStatusReason reason);
}
