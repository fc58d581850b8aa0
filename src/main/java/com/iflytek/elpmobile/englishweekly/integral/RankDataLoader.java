/*
 * Exposes the inherited rank fetch under shorter names: setListener stores the callback and load
 * starts the request for the given URL.
 */
package com.iflytek.elpmobile.englishweekly.integral;

/**
 * 按给定地址加载当前用户的某一类排行，结果用 getResult() 取（JSONObject）。
 */
public class RankDataLoader extends GetRankInforHelper {

	public void setListener(RankInfoListener listener) {
		setCallback(listener);
	}

	public void load(String url) {
		startGetMyRankInfor(url);
	}
}
