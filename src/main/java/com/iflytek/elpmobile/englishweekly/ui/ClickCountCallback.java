/*
 * Handles the reply to the EntranceKouyuInfo list request for HomeEntranceGrideKouYu. Both
 * outcomes stop the loading view first. Success then swaps the list contents, and failure shows
 * the error for a second.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import com.iflytek.elpmobile.englishweekly.common.data.EntranceKouyuInfo;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;

import java.util.List;

/**
 * 口语列表到达：收起加载动画，换上新列表。失败时提示。
 */
class ClickCountCallback implements ResponseHandler.entranceKouyuResponseHandler {
	private final HomeEntranceGrideKouYu activity;

	ClickCountCallback(HomeEntranceGrideKouYu activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(List<EntranceKouyuInfo> entranceList) {
		HomeEntranceGrideKouYu.stopLoading(activity);
		// The list is refilled in place rather than replaced, so anything holding the records
		// reference sees the new items.
		activity.records.clear();
		activity.records.addAll(entranceList);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailed(String errMsg) {
		HomeEntranceGrideKouYu.stopLoading(activity);
		CustomToast.show(activity, errMsg, 1000);
	}
}
