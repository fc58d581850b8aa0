/*
 * Response handler for the gaokao paper list. Both outcomes hide the loading view first, and
 * failure only shows the message for a second.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.view.View;

import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;

import java.util.List;

/**
 * 试卷列表到达：收起加载动画，填入列表，下载管理器的监听指向新的适配器。失败时提示。
 */
class PaperListCallback implements ResponseHandler.commonListHandler {
	private final GaoKaoAreaActivity activity;

	PaperListCallback(GaoKaoAreaActivity activity) {
		this.activity = activity;
	}

	private void stopLoading() {
		activity.loadingAnimation.stop();
		activity.loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(List objList) {
		stopLoading();
		// paperList and the new adapter share the same list object.
		activity.paperList = objList;
		activity.adapter = new PaperListAdapter(activity, objList);
		activity.listView.setAdapter(activity.adapter);
		// The manager holds a single listener, so pointing it at the new adapter leaves earlier
		// adapters without download updates.
		ZipDownLoadManager.getInstance().setListener(activity.adapter.getDownloadListener());
	}

	@Override
	public void onFailed(String msg) {
		stopLoading();
		CustomToast.show(activity, msg, 1000);
	}
}
