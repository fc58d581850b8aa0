/*
 * Restores a listening resource from the JSON form kept in the database: the shared resource
 * fields, a question count and a list of ListenItemInfo entries. Parsing reads each key
 * independently and tolerates missing keys. It then fills the question list from the "mQuestions"
 * array.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenResourceInfo extends BaseResourceInfo {

	
	private static final long serialVersionUID = -7122872962540897668L;

	public int mQuesNum = 0;
	public List mQuestions;

	public ListenResourceInfo() {
		// Question type 0 is the starting value; the parser overwrites it when the JSON holds an
		// integer questionType.
		questionType = 0;
		mQuestions = new ArrayList();
	}

	/**
	 * 从数据库json还原ListenResourceInfo
	 * 
	 * @return
	 */
	public static ListenResourceInfo parseListenResourceInfoFromDB(
			String jsonStr) {
		ListenResourceInfo resInfo = new ListenResourceInfo();
		JSONObject jonInfo = null;
		try {
			// Input that cannot be parsed returns null rather than a partly filled object.
			jonInfo = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jonInfo == null) {
			return null;
		}
		// Each key sits in its own try, so one missing or mistyped key leaves only that field
		// unset and the rest still load.
		try {
			resInfo.mResId = jonInfo.getString("mResId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mPaperId = jonInfo.getString("mPaperId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mBranchId = jonInfo.getString("mBranchId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mResName = jonInfo.getString("mResName");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			resInfo.questionType = jonInfo.getInt("questionType");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mArea = jonInfo.getString("mArea");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mPress = jonInfo.getString("mPress");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mGrade = jonInfo.getString("mGrade");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mPaperVersion = jonInfo.getString("mPaperVersion");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mCreateTime = jonInfo.getString("mCreateTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mModifyTime = jonInfo.getString("mModifyTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mUrlPrefix = jonInfo.getString("mUrlPrefix");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resInfo.mAddName = jonInfo.getString("mAddName");
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONArray subArray = null;
		try {
			subArray = jonInfo.getJSONArray("mQuestions");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no "mQuestions" array, the record is returned with mQuesNum 0 and an empty question
		// list.
		if (subArray == null) {
			return resInfo;
		}
		try {
			// mQuesNum takes the array length before the loop runs. An element that is not a JSON
			// object ends the loop through the outer catch, and the items added so far are kept.
			resInfo.mQuesNum = subArray.length();
			for (int i = 0; i < subArray.length(); i++) {
				JSONObject subPart = null;
				subPart = subArray.getJSONObject(i);
				ListenItemInfo subInfo = new ListenItemInfo();
				// Items take their resource ID from the parent's mResId, not from the item JSON,
				// so every item shares the resource's ID.
				subInfo.resourceId = resInfo.mResId;
				try {
					subInfo.mTitle1 = subPart.getString("mTitle1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					subInfo.mTitle2 = subPart.getString("mTitle2");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					subInfo.isDialog = subPart.getBoolean("isDialog");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					subInfo.readCounts = subPart.getInt("readCounts");
				} catch (Exception e) {
					e.printStackTrace();
				}
				resInfo.mQuestions.add(subInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resInfo;

	}
}
