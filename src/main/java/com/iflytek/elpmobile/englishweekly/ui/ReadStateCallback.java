/*
 * Callback for the read-state request; neither the success message nor the failure message is
 * used.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;

/**
 * 已读请求的回调：已读状态在点击时已于本地设好，这里无事可做。
 */
class ReadStateCallback implements ResponseHandler.commonHandler {

	ReadStateCallback(GaoKaoAreaActivity activity) {
	}

	@Override
	public void onSuccess(String msg) {
	}

	@Override
	public void onFailed(String msg) {
	}
}
