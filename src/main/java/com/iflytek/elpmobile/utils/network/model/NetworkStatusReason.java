/*
 * Explains a task's status; OK accompanies normal progress and success.
 */
package com.iflytek.elpmobile.utils.network.model;

/**
 * 状态原因；NotChange 表示保持之前的原因
 */
public enum NetworkStatusReason {
	OK, NotChange, IOError, NetError, ConnectionError, ServerRangeError, LocalFileRangeError, AccountException
}
