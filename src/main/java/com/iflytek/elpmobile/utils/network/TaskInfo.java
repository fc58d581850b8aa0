/*
 * Holds a network task's status, reason, progress and result. The fields are package-private, so
 * AbstractTask updates them in place, while callers read through getters and only set the result.
 */
package com.iflytek.elpmobile.utils.network;

import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;

/**
 * 网络任务的状态、原因、进度(0-100)与结果
 */
public class TaskInfo {

	NetworkStatus mStatus = NetworkStatus.Create;

	NetworkStatusReason mReason = NetworkStatusReason.OK;

	/**
	 * Percent done, for example 100 after a successful HttpGetTask.
	 */
	int mProcess = 0;

	String mResult = null;

	TaskInfo() {
	}

	/**
	 * A copy, so that a callback sees the values of the moment it was sent.
	 */
	TaskInfo(TaskInfo info) {
		mStatus = info.mStatus;
		mReason = info.mReason;
		mProcess = info.mProcess;
		mResult = info.mResult;
	}

	public NetworkStatus getStatus() {
		return mStatus;
	}

	public NetworkStatusReason getReason() {
		return mReason;
	}

	public int getProcess() {
		return mProcess;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}
}
