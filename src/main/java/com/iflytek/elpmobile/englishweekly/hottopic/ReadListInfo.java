/*
 * Holds one entry of the reading list: its resource info, its exercise count kept as a decimal
 * string, and a numeric level that getLevelName turns into a display label. It is Serializable
 * because it travels inside intents and inside ReadRecordInfo.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;

import java.io.Serializable;

public class ReadListInfo implements Serializable{
	
	private static final long serialVersionUID = 8412538167135408558L;

	private HotTopicResourceInfo mResourceInfo;
	
	private String mExerciseCount;
	
	private int mLevel;
	
	public ReadListInfo(){
		
	}
	
	public void setResourceInfo(HotTopicResourceInfo resourceInfo){
		mResourceInfo = resourceInfo;
	}
	
	public HotTopicResourceInfo getResourceInfo(){
		return mResourceInfo;
	}
	
	public void setExerciseCount(String exerciseCount){
		mExerciseCount = exerciseCount;
	}
	
	public String getExerciseCount(){
		return mExerciseCount;
	}
	
	public void setLevel(int level){
		mLevel = level;
	}
	
	public int getLevel(){
		return mLevel;
	}
	
	/**
	 * Codes 1, 2 and 3 each map to their own label, and 0 or any other value keeps the default
	 * label set first.
	 */
	public static String getLevelName(int code){
		String result = "初练";
		switch (code) {
		case 1:
			result = "进阶";
			break;

		case 2:
			result = "小成";
			break;
			
		case 3:
			result = "升华";
			break;
			
		default:
			break;
		}
		return result;
	}

}
