/*
 * Receives a snapshot TaskInfo each time a task reports its state.
 */
package com.iflytek.elpmobile.utils.network.model;

import com.iflytek.elpmobile.utils.network.TaskInfo;

/**
 * 网络任务状态回调，在主线程调用
 */
public interface NetworkStatusListener {

	void onProcess(TaskInfo taskInfo);
}
