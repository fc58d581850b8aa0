/*
 * Maps the clicked position to the EntranceKouyuInfo at that index of activity.records and records
 * the click under its paper id. It then opens PaperContentActivity with the whole object in the
 * "paperInfo" extra.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.iflytek.elpmobile.englishweekly.common.data.EntranceKouyuInfo;

/**
 * 点一项：记下点击次数，打开它的内容页。
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final HomeEntranceGrideKouYu activity;

	ItemClickListener(HomeEntranceGrideKouYu activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes records directly, so records must be the list the grid is showing.
		EntranceKouyuInfo info = (EntranceKouyuInfo) activity.records.get(position);
		activity.recordClick(info.getPaperId());
		Intent intent = new Intent(activity, PaperContentActivity.class);
		intent.putExtra("paperInfo", info);
		activity.startActivity(intent);
	}
}
