/*
 * Serializable description of one audio item within a resource: its owning resource, titles, text
 * layout, and where its text and audio files live locally and online.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;

public class AudioTTSItemInfo implements Serializable {
	private static final long serialVersionUID = -391005096157706381L;
	
	public enum OriginalTxtType {
		TEXT, TTS_DIALOG, TTS_PARAGRAPH
	}
	
	// 0_0, 0_1, 0_2, 1_0, 1_1
	public String itemId;
	public String resourceId;// 与BaseResourceInfo的的ResId对应
	
	public String mTitle;// 与BaseResourceInfo的的ResName对应
	public String mTitle1;
	public String mTitle2;
	public OriginalTxtType originalTxtType;
	
	public String originalTxtFileName;
	public String audioFileName;
	
	public String localPath;// 文件的存放路径（与resId对应）
	public String audioUrl;// 音频的url
	public String webTTSUrl;
	
	/**
	 * Joins the two parts with an underscore, so "123" and "0" give "123_0"; a null resId becomes
	 * the text "null".
	 */
	public static String genItemId(String resId, String questionIdx) {
		return new StringBuilder(String.valueOf(resId)).append("_").append(questionIdx).toString();
	}

	/**
	 * Keeps the text before the first underscore, so "123_0" gives "123"; an id made only of
	 * underscores splits into nothing and returns null.
	 */
	public static String seperateResID(String itemID) {
		String[] s = itemID.split("_");
		return s.length >  0 ? s[0] : null;
	}
	
}
