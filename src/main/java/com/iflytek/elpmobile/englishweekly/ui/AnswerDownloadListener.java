/*
 * Download callbacks for the answer file. Only completion and failure act, and both go through the
 * activity's handler.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;
import com.iflytek.elpmobile.utils.FileDownloader;

/**
 * 答案文本下载完：关闭加载框，发消息1001让界面重读文件；失败则关闭加载框并提示。
 * 回调来自下载线程，界面的事交给handler。
 */
class AnswerDownloadListener implements FileDownloader.OnDownloadListener {
	private final PaperAnswerActivity activity;

	AnswerDownloadListener(PaperAnswerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String tag) {
	}

	@Override
	public void onDownloadProgress(String tag, int progress) {
	}

	@Override
	public void onDownloadComplete(String tag) {
		// Both steps go into the same handler queue in this order, so the dialog is dismissed
		// before message 1001 is handled.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.loadingDialog.dismiss();
			}
		});
		activity.handler.sendEmptyMessage(1001);
	}

	@Override
	public void onDownloadCancel(String tag) {
	}

	@Override
	public void onDownloadFailed(String tag) {
		// Failure only dismisses the dialog and shows the toast; no 1001 is sent.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.loadingDialog.dismiss();
				CustomToast.show(activity, "答案资源下载失败！", 1000);
			}
		});
	}
}
