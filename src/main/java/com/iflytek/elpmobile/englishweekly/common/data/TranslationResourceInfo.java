/*
 * Holds a translation resource, type 11000, and rebuilds it from stored JSON with Gson, whose
 * exception on malformed input is not caught here.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.google.gson.Gson;

public class TranslationResourceInfo extends BaseResourceInfo {

	public TranslationResourceInfo() {
		questionType = 11000;
	}

	/**
	 * 解析翻译资源信息
	 */
	public static TranslationResourceInfo parseTransResourceInfoFromDB(
			String infoJsonStr) {
		TranslationResourceInfo info = new TranslationResourceInfo();

		Gson gson = new Gson();
		info = gson.fromJson(infoJsonStr, TranslationResourceInfo.class);

		return info;
	}

}
