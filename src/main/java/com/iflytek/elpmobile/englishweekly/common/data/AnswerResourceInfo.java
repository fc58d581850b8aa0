/*
 * Resource record for the answer question type: the constructor tags it with Q_TYPE_ANSWER, and a
 * static helper rebuilds one from stored JSON.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.google.gson.Gson;

public class AnswerResourceInfo extends BaseResourceInfo {
	
	public AnswerResourceInfo(){
		super();
		this.questionType = Q_TYPE_ANSWER; 
	}
	
	public static AnswerResourceInfo parseAnswerResourceInfoFromDB(String resourceInfoStr) {
		AnswerResourceInfo questionResoureceInfo = new AnswerResourceInfo();		
		Gson g = new Gson();
		// Gson replaces the instance made above with its own, and returns null for a null string.
		questionResoureceInfo = g.fromJson(resourceInfoStr, AnswerResourceInfo.class);
		return questionResoureceInfo;
	}
}
