/*
 * Keeps the result object of a rank response and turns one category's array into RankItem rows.
 * The category decides both which array is read and which field of each entry becomes the score. A
 * missing response, result or array gives an empty list rather than an error.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析某一类排行的返回：{"result":{"gold"|"credits"|"totaldate"|"totaltime":[{userid,name,headimage,<值>}...]}}。
 */
public class RankInfo {

	private final JSONObject result;

	public RankInfo(JSONObject response) {
		this.result = response == null ? null : response.optJSONObject("result");
	}

	/**
	 * 取某一类的排行列表（元素为 RankItem，按返回的先后即名次排列）。没有数据时返回空列表。
	 */
	public List getRankList(MyIntegralType type) {
		List<RankItem> items = new ArrayList<RankItem>();
		String key = getKey(type);
		JSONArray array = result == null ? null : result.optJSONArray(key);
		if (array == null) {
			return items;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			// Entries that are not objects are skipped, so the list can be shorter than the array
			// and the rows after a skipped entry move up one place.
			if (json == null) {
				continue;
			}
			RankItem item = new RankItem();
			item.setUserId(json.optString("userid"));
			item.setUserName(json.optString("name"));
			item.setUserHead(json.optString("headimage"));
			item.setScore(json.optString(key));
			items.add(item);
		}
		return items;
	}

	private static String getKey(MyIntegralType type) {
		switch (type) {
			case SOCRE:
				return "credits";
			case USE_DAYS:
				return "totaldate";
			case RECORD_TIMES:
				return "totaltime";
			// Every type not listed above falls back to the gold array and its gold field.
			default:
				return "gold";
		}
	}
}
