/*
 * Book resource model that adds a learn flag to AuidoTTSBaseResourceInfo and fixes questionType in
 * its constructor. The static parser rebuilds one from a JSON object string, copying each field
 * with optString, so missing keys become empty strings. Each entry of "mQuestions" becomes an
 * AudioTTSItemInfo whose paths and URLs default to values built from the resource id, the prefix
 * and the entry index. It returns null only when the string is not a JSON object.
 */
package com.iflytek.elpmobile.englishweekly.book.model;

import com.iflytek.elpmobile.englishweekly.common.data.AudioTTSItemInfo;
import com.iflytek.elpmobile.englishweekly.common.data.AuidoTTSBaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教材资源model
 */
public class BookResourceInfo extends
		AuidoTTSBaseResourceInfo {

	private static final long serialVersionUID = -2559288381619637625L;
	/**
	 * Not read from the JSON; the resource list screen sets it, so a parsed instance always starts
	 * as false.
	 */
	public boolean learn = false;	//判断资源是否学习和刷新new图标

	public BookResourceInfo() {
		this.questionType = 10001;
	}

	/**
	 * 从json中解析教材资源
	 */
	public static AuidoTTSBaseResourceInfo parseListenResourceInfoFromDB(
			String json) {
		BookResourceInfo branchInfo = new BookResourceInfo();
		JSONObject jo = null;
		try {
			jo = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (jo == null) {
			branchInfo = null;
		} else {
			branchInfo.mResId = jo.optString("mResId");
			branchInfo.mPaperId = jo.optString("mPaperId");
			branchInfo.mBranchId = jo.optString("mBranchId");
			branchInfo.mResName = jo.optString("mResName");
			branchInfo.mArea = jo.optString("mArea");
			branchInfo.mPress = jo.optString("mPress");
			branchInfo.mGrade = jo.optString("mGrade");
			branchInfo.mPaperVersion = jo.optString("mPaperVersion");
			branchInfo.mCreateTime = jo.optString("mCreateTime");
			branchInfo.mModifyTime = jo.optString("mModifyTime");
			branchInfo.mUrlPrefix = jo.optString("mUrlPrefix");
			branchInfo.mAddName = jo.optString("mAddName");

			JSONArray questions = null;
			try {
				// When "mQuestions" is missing, the exception is caught and mQuesNum and
				// mQuestions are left unchanged.
				questions = jo.getJSONArray("mQuestions");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (questions != null) {
				try {
					branchInfo.mQuesNum = questions.length();
					for (int i = 0; i < questions.length(); ++i) {
						JSONObject questionJO = questions.getJSONObject(i);
						AudioTTSItemInfo questionInfo = new AudioTTSItemInfo();
						questionInfo.resourceId = branchInfo.mResId;
						questionInfo.itemId = AudioTTSItemInfo.genItemId(
								branchInfo.mResId, String.valueOf(i));
						questionInfo.mTitle = branchInfo.mResName;
						questionInfo.mTitle1 = questionJO.optString("mTitle1");
						questionInfo.mTitle2 = questionJO.optString("mTitle2");
						questionInfo.originalTxtFileName = branchInfo.TTS_FILE_NAME;
						questionInfo.audioFileName = branchInfo.MP3_FILE_NAME;
						// The default local path is resource path / resId / index, e.g. resId "r1"
						// at index 2 gives <resourcePath>/r1/2.
						questionInfo.localPath = questionJO.optString(
								"localPath",
								BaseGlobalVariablesUtil.getResourcePath()
										+ File.separator + branchInfo.mResId
										+ File.separator + String.valueOf(i));
						// The default audio URL is prefix / index / audio file name.
						questionInfo.audioUrl = questionJO.optString("audioUrl",
								branchInfo.mUrlPrefix + File.separator
										+ String.valueOf(i)
										+ File.separator
										+ questionInfo.audioFileName);
						// Keeps the part of mUrlPrefix after "weeklyResource/", e.g.
						// "cdn/weeklyResource/b7/r3" gives "b7/r3"; without the marker the whole
						// prefix is used.
						int segIdx = branchInfo.mUrlPrefix
								.indexOf("weeklyResource/");
						String bookId_resId = segIdx < 0 ? branchInfo.mUrlPrefix
								: branchInfo.mUrlPrefix.substring(segIdx
										+ "weeklyResource/".length());
						// The default TTS URL joins a fixed base, that path part, the index and
						// the TTS file name.
						questionInfo.webTTSUrl = questionJO
								.optString(
										"webTTSUrl",
										"http://media-host.example/weeklyResource/"
												+ bookId_resId
												+ File.separator + i
												+ File.separator
												+ branchInfo.TTS_FILE_NAME);
						// The stored number indexes the enum's values; an out-of-range number
						// throws, and the outer catch ends the loop, keeping the questions already
						// added.
						if (questionJO.has("originalTxtType")) {
							questionInfo.originalTxtType = AudioTTSItemInfo.OriginalTxtType
									.values()[questionJO
									.optInt("originalTxtType")];
						} else {
							// Without a stored type, a missing or false "isDialog" gives the
							// paragraph type.
							boolean isDialog = questionJO.optBoolean("isDialog");
							if (isDialog) {
								questionInfo.originalTxtType = AudioTTSItemInfo.OriginalTxtType.TTS_DIALOG;
							} else {
								questionInfo.originalTxtType = AudioTTSItemInfo.OriginalTxtType.TTS_PARAGRAPH;
							}
						}
						branchInfo.mQuestions.add(questionInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return branchInfo;
	}
}
