/*
 * Base for audio and text resources, adding a question count and the list of per-question items;
 * the count is set on its own, not derived from the list.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.util.ArrayList;
import java.util.List;

public class AuidoTTSBaseResourceInfo extends BaseResourceInfo {
	private static final long serialVersionUID = -7122872962540897668L;
	
	public int mQuesNum = 0;// 题目数量
	/**
	 * 题目的集合
	 */
	public List<AudioTTSItemInfo> mQuestions = new ArrayList<AudioTTSItemInfo>();// 题目
	
}
