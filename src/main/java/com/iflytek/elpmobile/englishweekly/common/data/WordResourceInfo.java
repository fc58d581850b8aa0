/*
 * Holds a new-word and phrase resource rebuilt from stored JSON with Gson, which uses the
 * no-argument constructor, so questionType stays 9000 unless the JSON sets it.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.google.gson.Gson;

/**
 * 生词信息
 */
public class WordResourceInfo extends BaseResourceInfo {

	public WordResourceInfo() {
		questionType = 9000;
	}

	/**
	 * 解析生词短语资源信息
	 */
	public static WordResourceInfo parseWordResourceInfoFromDB(String infoJsonStr) {

		WordResourceInfo info = new WordResourceInfo();

		Gson gson = new Gson();
		info = gson.fromJson(infoJsonStr, WordResourceInfo.class);

		return info;
	}

}
