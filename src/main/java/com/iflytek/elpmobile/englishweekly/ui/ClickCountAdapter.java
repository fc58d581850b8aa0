/*
 * List adapter that reads the activity's records list on every call, so changes to it show after
 * notifyDataSetChanged. Rows use the platform two-line layout.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.common.data.EntranceKouyuInfo;

/**
 * 口语列表：名称，年级、出版社、地区。
 */
class ClickCountAdapter extends BaseAdapter {
	private final HomeEntranceGrideKouYu activity;

	ClickCountAdapter(HomeEntranceGrideKouYu activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.records.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// The second line joins grade, press and district with two spaces, and a null field prints
		// as "null".
		EntranceKouyuInfo info = (EntranceKouyuInfo) getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getVersion());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(String.format("%s  %s  %s", info.getGrade(), info.getPress(), info.getDistrict()));
		return convertView;
	}
}
