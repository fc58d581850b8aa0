/*
 * Hot topic resource that has exactly one audio item. The static parser reads stored JSON field by
 * field and copies the shared resource fields. It then builds the single AudioTTSItemInfo, whose
 * local path sits under the app resource directory and whose audio and text URLs hang off
 * mUrlPrefix. Unparseable input returns null rather than throwing.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;

import java.io.File;

import org.json.JSONObject;

public class HotTopicResourceInfo extends AuidoTTSBaseResourceInfo {
	private static final long serialVersionUID = 4315995590518456993L;

	public HotTopicResourceInfo() {
		super();
		this.questionType = Q_TYPE_HOTTOPIC;
		this.mQuesNum = 1;//热点资源只有1个题目
		// Replaces the base default; the parser copies this name into the item's text file and its
		// web TTS URL.
		this.TTS_FILE_NAME = "question_tts.txt";
	}

	public static AuidoTTSBaseResourceInfo parseListenResourceInfoFromDB(String resourceInfoStr) {
		HotTopicResourceInfo hotTopicResourceInfo = new HotTopicResourceInfo();

		JSONObject obj = null;
		// A parse failure is printed and swallowed, leaving obj null, which the check below turns
		// into a null return that callers must handle.
		try {
			obj = new JSONObject(resourceInfoStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (obj == null) {
			hotTopicResourceInfo = null;
		} else {
			// optString gives an empty string for a missing key, so absent fields become "" rather
			// than null.
			hotTopicResourceInfo.mResId = obj.optString("mResId");
			hotTopicResourceInfo.mPaperId = obj.optString("mPaperId");
			hotTopicResourceInfo.mBranchId = obj.optString("mBranchId");
			hotTopicResourceInfo.mResName = obj.optString("mResName");
			hotTopicResourceInfo.mArea = obj.optString("mArea");
			hotTopicResourceInfo.mPress = obj.optString("mPress");
			hotTopicResourceInfo.mGrade = obj.optString("mGrade");
			hotTopicResourceInfo.mPaperVersion = obj.optString("mPaperVersion");
			hotTopicResourceInfo.mCreateTime = obj.optString("mCreateTime");
			hotTopicResourceInfo.mModifyTime = obj.optString("mModifyTime");
			hotTopicResourceInfo.mUrlPrefix = obj.optString("mUrlPrefix");
			hotTopicResourceInfo.mAddName = obj.optString("mAddName");

			// The constructor already set this; it stays 1 to match the single item added below.
			hotTopicResourceInfo.mQuesNum = 1;
			
			AudioTTSItemInfo questionInfo = new AudioTTSItemInfo();
		
			questionInfo.resourceId = hotTopicResourceInfo.mResId;
			// The item id is the resource id plus "_0", so mResId "42" gives "42_0".
			questionInfo.itemId = AudioTTSItemInfo.genItemId(hotTopicResourceInfo.mResId, "0");
			questionInfo.mTitle = hotTopicResourceInfo.mResName;
			questionInfo.mTitle1 = "";
			questionInfo.mTitle2 = "";
			questionInfo.originalTxtFileName = hotTopicResourceInfo.TTS_FILE_NAME;
			questionInfo.audioFileName = hotTopicResourceInfo.MP3_FILE_NAME;
			questionInfo.originalTxtType = AudioTTSItemInfo.OriginalTxtType.TTS_PARAGRAPH;
			questionInfo.localPath = BaseGlobalVariablesUtil.getResourcePath() + File.separator + questionInfo.resourceId;
			// File.separator is "/" on Android, so prefix "p" gives "p/question.mp3"; an empty
			// prefix gives "/question.mp3".
			questionInfo.audioUrl = hotTopicResourceInfo.mUrlPrefix  + File.separator + questionInfo.audioFileName;
			questionInfo.webTTSUrl = hotTopicResourceInfo.mUrlPrefix  + File.separator + hotTopicResourceInfo.TTS_FILE_NAME;			
			hotTopicResourceInfo.mQuestions.add(questionInfo);
			
		}
		
		return hotTopicResourceInfo;
	}
}
