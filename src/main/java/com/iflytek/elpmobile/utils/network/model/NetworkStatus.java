/*
 * Lifecycle states of a task: Create, Init, Process, then one outcome.
 */
package com.iflytek.elpmobile.utils.network.model;

/**
 * 网络任务状态；NotChange 表示保持之前的状态
 */
public enum NetworkStatus {
	Create, Init, Process, Success, Cancel, Fail, NotChange
}
