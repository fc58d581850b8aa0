/*
 * Rebuilds a listening-paper resource from the JSON stored in the database. Each entry of its
 * "mQuestions" array becomes an AudioTTSItemInfo, and the item's paths and URLs are derived from
 * the resource fields when the entry lacks them. Only fields inherited from
 * AuidoTTSBaseResourceInfo are filled. Per-item file names come from that parent's TTS_FILE_NAME
 * and MP3_FILE_NAME.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试卷中听力资源信息类
 */
public class PaperListenResourceInfo extends AuidoTTSBaseResourceInfo {
    
	private static final long serialVersionUID = -7122872962540897668L;

	public PaperListenResourceInfo(){
		// Listening papers carry question type 0; the parser below never reads a questionType key,
		// so parsed objects keep this value.
		questionType = 0;
	}
	
	/**
	 * 从数据库解析资源信息
	 */
	public static AuidoTTSBaseResourceInfo parseListenResourceInfoFromDB(String infoJsonStr){
		PaperListenResourceInfo resourceInfo = new PaperListenResourceInfo();
		JSONObject infoObj = null;
		try {
			infoObj = new JSONObject(infoJsonStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Unparseable text leaves infoObj null and the method returns null rather than an empty
		// object; missing top-level keys only become empty strings through optString.
		if(infoObj == null){
			resourceInfo = null;
		} else {
			resourceInfo.mResId = infoObj.optString("mResId");
			resourceInfo.mPaperId = infoObj.optString("mPaperId");
			resourceInfo.mBranchId = infoObj.optString("mBranchId");
			resourceInfo.mResName = infoObj.optString("mResName");
			resourceInfo.mArea = infoObj.optString("mArea");
			resourceInfo.mPress = infoObj.optString("mPress");
			resourceInfo.mGrade = infoObj.optString("mGrade");
			resourceInfo.mPaperVersion = infoObj.optString("mPaperVersion");
			resourceInfo.mCreateTime = infoObj.optString("mCreateTime");
			resourceInfo.mModifyTime = infoObj.optString("mModifyTime");
			resourceInfo.mUrlPrefix = infoObj.optString("mUrlPrefix");
			resourceInfo.mAddName = infoObj.optString("mAddName");
			
			JSONArray array = null;
			try {
				array = infoObj.getJSONArray("mQuestions");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(array != null) {
				try {
					// Set from the array length before the loop, so it counts every entry even if
					// an exception below ends the loop and fewer items reach mQuestions.
					resourceInfo.mQuesNum = array.length();
					for(int i = 0; i < array.length(); i++){
						JSONObject obj = array.getJSONObject(i);
						AudioTTSItemInfo itemInfo = new AudioTTSItemInfo();
						itemInfo.resourceId = resourceInfo.mResId;
						itemInfo.itemId = AudioTTSItemInfo.genItemId(resourceInfo.mResId, String.valueOf(i));
						itemInfo.mTitle = resourceInfo.mResName;
						
						itemInfo.mTitle1 = obj.optString("mTitle1");
						itemInfo.mTitle2 = obj.optString("mTitle2");
						itemInfo.originalTxtFileName = resourceInfo.TTS_FILE_NAME;
						itemInfo.audioFileName = resourceInfo.MP3_FILE_NAME;
						// Defaults apply only when the entry lacks the key, joined with
						// File.separator. For mResId "r1" at index 0, localPath becomes
						// resourcePath/r1/0 and audioUrl becomes mUrlPrefix/0/ followed by the MP3
						// file name.
						itemInfo.localPath = obj.optString("localPath", 
								BaseGlobalVariablesUtil.getResourcePath() + File.separator + resourceInfo.mResId + File.separator + i);
						itemInfo.audioUrl = obj.optString("audioUrl", 
								resourceInfo.mUrlPrefix + File.separator + String.valueOf(i) + File.separator + itemInfo.audioFileName);
						itemInfo.webTTSUrl = obj.optString("webTTSUrl", 
								resourceInfo.mUrlPrefix + File.separator + i + File.separator + resourceInfo.TTS_FILE_NAME);
						// valueOf throws for a name that is not an OriginalTxtType constant; the
						// outer catch then ends the loop, keeping the items already added.
						if(obj.has("originalTxtType")){//优先判断新字段 “originalTxtType”
							itemInfo.originalTxtType= AudioTTSItemInfo.OriginalTxtType.valueOf(obj.optString("originalTxtType"));
						} else { //再判断旧的字段"isDialog"
							boolean isDialog = obj.optBoolean("isDialog");
							if (isDialog) {
								itemInfo.originalTxtType = AudioTTSItemInfo.OriginalTxtType.TTS_DIALOG;
							} else {
								itemInfo.originalTxtType = AudioTTSItemInfo.OriginalTxtType.TTS_PARAGRAPH;
							}
						}
						resourceInfo.mQuestions.add(itemInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return resourceInfo;
	}

}
