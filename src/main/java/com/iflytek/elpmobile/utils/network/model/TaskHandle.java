package com.iflytek.elpmobile.utils.network.model;

/**
 * 网络任务句柄
 */
public interface TaskHandle {

	/**
	 * 取消任务
	 */
	void cancelTask();
}
