/*
 * Rebuilds an oral-practice resource from JSON stored in the database. It copies the shared
 * resource fields, the audio and show URLs, the oral type and a list of SpokeSentenceInfo entries.
 * Each key is read in its own try block, so a missing or mistyped key leaves only that field at
 * its default and later keys are still read. If the whole string fails to parse, infoObj stays
 * null and every lookup throws and is caught. The method then returns an object holding only
 * defaults.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 口语资源信息类
 */
public class SpokeResourceInfo extends BaseResourceInfo {
	
	public static final int ORAL_DIALOG = 0;
	public static final int ORAL_PARAGRAPH = 1;
	
	public SpokeResourceInfo(){
		// Default type for oral resources; the parser overwrites it when the JSON has a
		// "questionType" integer.
		questionType = 1;
	}
	
	

	private static final long serialVersionUID = 9006098532234579820L;
	
	/**
	 * Read from the "oralType" key; stays 0 when the key is absent or not an int.
	 */
	public int 	oralType;
	
	public String showUrl;
	
	public String audioUrl;
	
	/**
	 * Created empty with the object, so callers get an empty list, not null, when the JSON has no
	 * "sentenceInfos" array.
	 */
	public List<SpokeSentenceInfo> sentenceInfos = new ArrayList<SpokeSentenceInfo>();
	
	/**
	 * 解析口语资源信息
	 */
	public static SpokeResourceInfo parseSpokeResourceInfoFromDB(String infoJsonStr) {
		SpokeResourceInfo resourceInfo = new SpokeResourceInfo();
		JSONObject infoObj = null;
		try {
			infoObj = new JSONObject(infoJsonStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			resourceInfo.mResId = infoObj.getString("mResId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mPaperId = infoObj.getString("mPaperId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mBranchId = infoObj.getString("mBranchId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mResName = infoObj.getString("mResName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.questionType = infoObj.getInt("questionType");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mArea = infoObj.getString("mArea");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mPress = infoObj.getString("mPress");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mGrade = infoObj.getString("mGrade");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mPaperVersion = infoObj.getString("mPaperVersion");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mCreateTime = infoObj.getString("mCreateTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mModifyTime = infoObj.getString("mModifyTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mUrlPrefix = infoObj.getString("mUrlPrefix");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mAddName = infoObj.getString("mAddName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.audioUrl = infoObj.getString("audioUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.showUrl = infoObj.getString("showUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.oralType = infoObj.getInt("oralType");
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONArray array = null;
		try {
			array = infoObj.getJSONArray("sentenceInfos");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(array != null) {
			for(int i = 0; i < array.length(); i++){
				try {
					JSONObject obj = array.getJSONObject(i);
					SpokeSentenceInfo sentenceInfo = new SpokeSentenceInfo();
					// Every sentence is tagged with the resource id as its questionId; charactor
					// is not read here, so it stays 0.
					sentenceInfo.questionId = resourceInfo.mResId;
					try {
						sentenceInfo.content = obj.getString("content");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						sentenceInfo.sentenceId = obj.getString("sentenceId");
					} catch (Exception e) {
						e.printStackTrace();
					}	
					try {
						// Times are read as strings and converted; a missing or non-numeric value
						// leaves the time at 0.
						sentenceInfo.startTime = Float.parseFloat(obj.getString("startTime"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						sentenceInfo.endTime = Float.parseFloat(obj.getString("endTime"));
					} catch (Exception e) {
						e.printStackTrace();
					}	
					resourceInfo.sentenceInfos.add(sentenceInfo);
				} catch (Exception e) {
					e.printStackTrace();
					// Only a failure to fetch the entry itself lands here, since each field has
					// its own catch; the loop then stops and later sentences are dropped.
					break;
				}
				
			}
		}
		
		return resourceInfo;
	}

}
