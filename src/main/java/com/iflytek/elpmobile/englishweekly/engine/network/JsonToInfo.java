/*
 * Turns server JSON objects into the app's model objects: user profiles, typed learning resources,
 * paper and book catalog entries, forum threads, posts and replies, update info and labels. Every
 * method is static and keeps no state; each builds a fresh model and copies fields from named JSON
 * keys. parseResourceInfo picks a model class from the numeric "restype" using the constants
 * below. Listening, hot-topic and book resources also get one AudioTTSItemInfo per question, with
 * a local path and download URLs built from the resource id and URL prefix. parseTalkbarPostInfo
 * calls parseTalkbarReplyPostInfo for each nested reply and passes its own pid down. Missing keys
 * are mostly caught inside each method, which then returns a partly filled object;
 * parseTalkbarMyThreadMainInfos instead lets JSONException reach its caller.
 */
package com.iflytek.elpmobile.englishweekly.engine.network;

import android.text.TextUtils;

import com.iflytek.elpmobile.englishweekly.book.model.BookInfo;
import com.iflytek.elpmobile.englishweekly.book.model.BookResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateInfo;
import com.iflytek.elpmobile.englishweekly.common.data.AnswerResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.AudioTTSItemInfo;
import com.iflytek.elpmobile.englishweekly.common.data.AudioTTSItemInfo.OriginalTxtType;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.CompositionResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.ImgGallryResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperListenResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.TranslationResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.common.data.VideoResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.WordResourceInfo;
import com.iflytek.elpmobile.englishweekly.hottopic.ReadListInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.LabelInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.PostDoubleInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.PostInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ReplyInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsers and constants; being abstract keeps it from being instantiated.
 */
public abstract class JsonToInfo {

	/**
	 * These are the server's "restype" codes matched by the switch in parseResourceInfo. Codes 10
	 * and 11 share the spoken branch, and 2000 to 2003 share the mock-exam branch, which keeps the
	 * exact code in mokaoType. A code not listed here falls into the default branch with
	 * questionType -1.
	 */
	static final int LISTEN_RES_INDEX_ON_SERVER = 0;//听力语音资源index
	static final int ORAL_DIALOG_RES_INDEX_ON_SERVER = 10;
	static final int ORAL_PRAGRAPH_RES_INDEX_ON_SERVER = 11;

	static final int ANSWER_RES_INDEX_ON_SERVER = 4000;//答案解析
	static final int WORD_RES_INDEX_ON_SERVER = 9000;//单词学习资源index
	static final int TRANSLATION_RES_INDEX_ON_SERVER = 11000;//完整译文数据资源index
	static final int VIDEO_RES_INDEX_ON_SERVER = 8000;//同步视频资源index
	static final int IMGGALLERY_RES_INDEX_ON_SERVER = 12000;
	static final int SIMEXAM_PAPER_RES_INDEX_ON_SERVER = 2000;//模考原卷
	static final int SIMEXAM_RPR_RES_INDEX_ON_SERVER = 2001;//标听原文
	static final int SIMEXAM_RSP_RES_INDEX_ON_SERVER = 2002;//讲评视频
	static final int SIMEXAM_RTP_RES_INDEX_ON_SERVER = 2003;//录音试题解析
	static final int COMPOSITION_RES_INDEX_ON_SERVER = 7000;//写作
	static final int HOTTOPIC_RES_INDEX_ON_SERVER = 3000;//热点


	/**
	 * Reads each field with optString, so a missing key yields "" and never throws. A JSON null
	 * can come back as the text "null", so most fields are set only when the value is neither
	 * empty nor "null". A skipped field keeps whatever default UserInfo gives it, because its
	 * setter is never called.
	 */
	public static UserInfo getUserInfoByJson(JSONObject jUserInfo) {
		UserInfo userInfo = new UserInfo();

		userInfo.setUserName(jUserInfo.optString("name"));

		// A missing or non-numeric "sex" makes parseInt throw NumberFormatException. The finally
		// block still stores sex, so the user gets 0 in that case.
		int sex = 0;
		try {
			sex = Integer.parseInt(jUserInfo.optString("sex"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			userInfo.setUserSex(sex);
		}

		// The head image is the one field that is always set. A "null" value becomes "", and a
		// missing key is already "" from optString.
		if ("null".equals(jUserInfo.optString("headimage"))) {
			userInfo.setUserHead("");
		} else {
			userInfo.setUserHead(jUserInfo.optString("headimage"));
		}
		if (!"null".equals(jUserInfo.optString("birthday"))
				&& !StringUtils.isEmpty(jUserInfo.optString("birthday"))) {
			userInfo.setUserBirthday(jUserInfo.optString("birthday"));
		}
		if (!"null".equals(jUserInfo.optString("grade"))
				&& !StringUtils.isEmpty(jUserInfo.optString("grade"))) {
			userInfo.setUserGrade(jUserInfo.optString("grade"));
		}
		if (!"null".equals(jUserInfo.optString("userid"))
				&& !StringUtils.isEmpty(jUserInfo.optString("userid"))) {
			userInfo.setUserId(jUserInfo.optString("userid"));
		}

		if (!"null".equals(jUserInfo.optString("email"))
				&& !StringUtils.isEmpty(jUserInfo.optString("email"))) {
			userInfo.setUserMail(jUserInfo.optString("email"));
		}
		if (!"null".equals(jUserInfo.optString("phone"))
				&& !StringUtils.isEmpty(jUserInfo.optString("phone"))) {
			userInfo.setUserPhone(jUserInfo.optString("phone"));
		}
		// Maps loginType to a numeric user type: "3rd" gives 3, "cycore" gives 2, "phone" gives 1
		// and "email" gives 0. For example, "phone" calls setUserType(1). Any other non-empty
		// value leaves the type unset.
		if (!"null".equals(jUserInfo.optString("loginType"))
				&& !StringUtils.isEmpty(jUserInfo.optString("loginType"))) {
			String userType = jUserInfo.optString("loginType");
			//根据userType类型更新UserInfo中的type（普通型用户，超级用户,第三方用户）
			if (userType.equals("3rd")) {
				userInfo.setUserType(3);
			} else if (userType.equals("cycore")) {
				userInfo.setUserType(2);
			} else if (userType.equals("phone")) {
				userInfo.setUserType(1);
			} else if (userType.equals("email")) {
				userInfo.setUserType(0);
			}
		}
		return userInfo;
	}

	/**
	 * The result class depends on "restype". The branches for types 4000, 9000, 11000, 8000,
	 * 12000, 7000 and unknown codes read every field except "id" with getString, so one missing
	 * key throws. The listening, mock-exam, hot-topic and spoken branches use optString and
	 * tolerate missing keys. Any exception, including a missing or non-numeric restype, is caught
	 * at the end. The caller then gets a bare BaseResourceInfo with questionType -1 and none of
	 * the data read so far.
	 */
	public static BaseResourceInfo parseResourceInfo(JSONObject obj) {
		BaseResourceInfo temp = null;
		BaseResourceInfo resourceInfo = null;
		try {
			int resType = obj.getInt("restype");
			switch (resType) {
			case ANSWER_RES_INDEX_ON_SERVER:
				temp = new AnswerResourceInfo();
				resourceInfo = temp;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.getString("paperId");
				resourceInfo.mBranchId = obj.getString("branchOfficeId");
				resourceInfo.mResName = obj.getString("resoursename");
				resourceInfo.mArea = obj.getString("district");
				resourceInfo.mPress = obj.getString("press");
				resourceInfo.mGrade = obj.getString("grade");
				resourceInfo.mPaperVersion = obj.getString("version");
				resourceInfo.mCreateTime = obj.getString("createtime");
				resourceInfo.mModifyTime = obj.getString("modifytime");
				resourceInfo.mUrlPrefix = obj.getString("resource_path");
				resourceInfo.mAddName = obj.getString("addname");
				break;

			case LISTEN_RES_INDEX_ON_SERVER:
				temp = new PaperListenResourceInfo();
				resourceInfo = temp;
				// questionType 0 marks listening. The other branches set 2, 7000, 3000, 1 or -1.
				// The 4000, 9000, 11000, 8000 and 12000 branches never assign it.
				resourceInfo.questionType = 0;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.optString("paperId");
				resourceInfo.mBranchId = obj.optString("branchOfficeId");
				resourceInfo.mResName = obj.optString("resoursename");
				resourceInfo.mArea = obj.optString("district");
				resourceInfo.mPress = obj.optString("press");
				resourceInfo.mGrade = obj.optString("grade");
				resourceInfo.mPaperVersion = obj.optString("version");
				resourceInfo.mCreateTime = obj.optString("createtime");
				resourceInfo.mModifyTime = obj.optString("modifytime");
				resourceInfo.mUrlPrefix = obj.optString("resource_path");
				resourceInfo.mAddName = obj.optString("addname");

				//填充问题集合
				String items = obj.optString("resource_json");
				// "resource_json" is decoded twice. The string is parsed as an object, and that
				// object's "description" is itself a string that is parsed again as an array. If
				// either parse fails, the JSONException replaces the whole resource with the -1
				// fallback. An empty or missing "resource_json" leaves the resource with no
				// questions.
				if (!TextUtils.isEmpty(items)) {
					JSONObject temp1 = new JSONObject(items);
					JSONArray itemArray = new JSONArray(
							temp1.getString("description"));
					((PaperListenResourceInfo) resourceInfo).mQuesNum = itemArray.length();
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject quesObj = itemArray.getJSONObject(i);
						// A missing DialogFlag reads as 0 through optInt, so the question counts
						// as a paragraph. Any non-zero value selects TTS_DIALOG.
						boolean isParaghra = quesObj.optInt("DialogFlag") == 0;//0为段落听读，1位对话朗读
						AudioTTSItemInfo qInfo = null;
						qInfo = new AudioTTSItemInfo();
						qInfo.resourceId = resourceInfo.mResId;
						// The item id is made from the resource id and the array index, so items
						// are told apart only by their position in "description".
						qInfo.itemId = AudioTTSItemInfo.genItemId(qInfo.resourceId,
								String.valueOf(i));//itemId目前用下标
						qInfo.mTitle = resourceInfo.mResName;
						qInfo.mTitle1 = quesObj.optString("FirstTitle");
						qInfo.mTitle2 = quesObj.optString("Title");
						qInfo.originalTxtFileName = resourceInfo.TTS_FILE_NAME;//TTS文件名通用
						qInfo.audioFileName = resourceInfo.MP3_FILE_NAME;//mp3文件名通用
						qInfo.originalTxtType = isParaghra ? OriginalTxtType.TTS_PARAGRAPH
								: OriginalTxtType.TTS_DIALOG;
						// Each question gets its own subfolder named by its index. For id "r7" and
						// index 2, localPath is the resource root plus "/r7/2". audioUrl becomes
						// prefix + "/2/" + MP3_FILE_NAME, and webTTSUrl becomes prefix + "/2/" +
						// TTS_FILE_NAME.
						qInfo.localPath = BaseGlobalVariablesUtil.getResourcePath()
								+ File.separator + resourceInfo.mResId
								+ File.separator + i;
						qInfo.audioUrl = resourceInfo.mUrlPrefix
								+ File.separator + i + File.separator
								+ qInfo.audioFileName;
						qInfo.webTTSUrl = resourceInfo.mUrlPrefix
								+ File.separator + i + File.separator
								+ resourceInfo.TTS_FILE_NAME;
						((PaperListenResourceInfo) resourceInfo).mQuestions.add(qInfo);
					}
				}
				break;
			case WORD_RES_INDEX_ON_SERVER:
				temp = new WordResourceInfo();
				resourceInfo = temp;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.getString("paperId");
				resourceInfo.mBranchId = obj.getString("branchOfficeId");
				resourceInfo.mResName = obj.getString("resoursename");
				resourceInfo.mArea = obj.getString("district");
				resourceInfo.mPress = obj.getString("press");
				resourceInfo.mGrade = obj.getString("grade");
				resourceInfo.mPaperVersion = obj.getString("version");
				resourceInfo.mCreateTime = obj.getString("createtime");
				resourceInfo.mModifyTime = obj.getString("modifytime");
				resourceInfo.mUrlPrefix = obj.getString("resource_path");
				resourceInfo.mAddName = obj.getString("addname");
				break;

			case TRANSLATION_RES_INDEX_ON_SERVER:
				temp = new TranslationResourceInfo();
				resourceInfo = temp;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.getString("paperId");
				resourceInfo.mBranchId = obj.getString("branchOfficeId");
				resourceInfo.mResName = obj.getString("resoursename");
				resourceInfo.mArea = obj.getString("district");
				resourceInfo.mPress = obj.getString("press");
				resourceInfo.mGrade = obj.getString("grade");
				resourceInfo.mPaperVersion = obj.getString("version");
				resourceInfo.mCreateTime = obj.getString("createtime");
				resourceInfo.mModifyTime = obj.getString("modifytime");
				resourceInfo.mUrlPrefix = obj.getString("resource_path");
				resourceInfo.mAddName = obj.getString("addname");
				break;

			case VIDEO_RES_INDEX_ON_SERVER:
				temp = new VideoResourceInfo();
				resourceInfo = temp;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.getString("paperId");
				resourceInfo.mBranchId = obj.getString("branchOfficeId");
				resourceInfo.mResName = obj.getString("resoursename");
				resourceInfo.mArea = obj.getString("district");
				resourceInfo.mPress = obj.getString("press");
				resourceInfo.mGrade = obj.getString("grade");
				resourceInfo.mPaperVersion = obj.getString("version");
				resourceInfo.mCreateTime = obj.getString("createtime");
				resourceInfo.mModifyTime = obj.getString("modifytime");
				resourceInfo.mUrlPrefix = obj.getString("resource_path");
				resourceInfo.mAddName = obj.getString("addname");
				break;
			case IMGGALLERY_RES_INDEX_ON_SERVER:
				temp = new ImgGallryResourceInfo();
				resourceInfo = temp;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.getString("paperId");
				resourceInfo.mBranchId = obj.getString("branchOfficeId");
				resourceInfo.mResName = obj.getString("resoursename");
				resourceInfo.mArea = obj.getString("district");
				resourceInfo.mPress = obj.getString("press");
				resourceInfo.mGrade = obj.getString("grade");
				resourceInfo.mPaperVersion = obj.getString("version");
				resourceInfo.mCreateTime = obj.getString("createtime");
				resourceInfo.mModifyTime = obj.getString("modifytime");
				resourceInfo.mUrlPrefix = obj.getString("resource_path");
				resourceInfo.mAddName = obj.getString("addname");
				break;
			//模考
			case SIMEXAM_PAPER_RES_INDEX_ON_SERVER:
			case SIMEXAM_RPR_RES_INDEX_ON_SERVER:
			case SIMEXAM_RSP_RES_INDEX_ON_SERVER:
			case SIMEXAM_RTP_RES_INDEX_ON_SERVER:
				temp = new SimexamResourceInfo();
				resourceInfo = temp;
				// All four mock-exam codes build the same class with questionType 2. The exact
				// code from 2000 to 2003 is kept in mokaoType, because the class alone cannot tell
				// the four apart.
				resourceInfo.questionType = 2;
				((SimexamResourceInfo)resourceInfo).mokaoType = resType;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.optString("paperId");
				resourceInfo.mBranchId = obj.optString("branchOfficeId");
				resourceInfo.mResName = obj.optString("resoursename");
				resourceInfo.mArea = obj.optString("district");
				resourceInfo.mPress = obj.optString("press");
				resourceInfo.mGrade = obj.optString("grade");
				resourceInfo.mPaperVersion = obj.optString("version");
				resourceInfo.mCreateTime = obj.optString("createtime");
				resourceInfo.mModifyTime = obj.optString("modifytime");
				resourceInfo.mUrlPrefix = obj.optString("resource_path");
				resourceInfo.mAddName = obj.optString("addname");
				break;

			case COMPOSITION_RES_INDEX_ON_SERVER:
				temp = new CompositionResourceInfo();
				resourceInfo = temp;
				// For composition, questionType is set to the same value as its restype code,
				// 7000.
				resourceInfo.questionType = 7000;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.getString("paperId");
				resourceInfo.mBranchId = obj.getString("branchOfficeId");
				resourceInfo.mResName = obj.getString("resoursename");
				resourceInfo.mArea = obj.getString("district");
				resourceInfo.mPress = obj.getString("press");
				resourceInfo.mGrade = obj.getString("grade");
				resourceInfo.mPaperVersion = obj.getString("version");
				resourceInfo.mCreateTime = obj.getString("createtime");
				resourceInfo.mModifyTime = obj.getString("modifytime");
				resourceInfo.mUrlPrefix = obj.getString("resource_path");
				resourceInfo.mAddName = obj.getString("addname");
				break;

			case HOTTOPIC_RES_INDEX_ON_SERVER:
				temp = new HotTopicResourceInfo();
				resourceInfo = temp;
				// Hot topic also sets questionType to its restype code, 3000.
				resourceInfo.questionType = 3000;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.optString("paperId");
				resourceInfo.mBranchId = obj.optString("branchOfficeId");
				resourceInfo.mResName = obj.optString("resoursename");
				resourceInfo.mArea = obj.optString("district");
				resourceInfo.mPress = obj.optString("press");
				resourceInfo.mGrade = obj.optString("grade");
				resourceInfo.mPaperVersion = obj.optString("version");
				resourceInfo.mCreateTime = obj.optString("createtime");
				resourceInfo.mModifyTime = obj.optString("modifytime");
				resourceInfo.mUrlPrefix = obj.optString("resource_path");
				resourceInfo.mAddName = obj.optString("addname");

				//填充问题集合
				((HotTopicResourceInfo) resourceInfo).mQuesNum = 1;
				AudioTTSItemInfo qInfo = new AudioTTSItemInfo();
				qInfo.resourceId = resourceInfo.mResId;
				qInfo.itemId = AudioTTSItemInfo.genItemId(qInfo.resourceId,
						String.valueOf(0));//itemId目前用下标
				qInfo.mTitle = resourceInfo.mResName;
				qInfo.mTitle1 = "";
				qInfo.mTitle2 = "";
				qInfo.originalTxtFileName = resourceInfo.TTS_FILE_NAME;//TTS文件名通用
				qInfo.audioFileName = resourceInfo.MP3_FILE_NAME;//mp3文件名通用
				qInfo.originalTxtType = OriginalTxtType.TTS_PARAGRAPH;
				qInfo.localPath = BaseGlobalVariablesUtil.getResourcePath()
						+ File.separator + resourceInfo.mResId;
				qInfo.audioUrl = resourceInfo.mUrlPrefix
						+ File.separator + qInfo.audioFileName;
				qInfo.webTTSUrl = resourceInfo.mUrlPrefix
						+ File.separator + resourceInfo.TTS_FILE_NAME;
				((HotTopicResourceInfo) resourceInfo).mQuestions.add(qInfo);
				break;
			case ORAL_PRAGRAPH_RES_INDEX_ON_SERVER:
			case ORAL_DIALOG_RES_INDEX_ON_SERVER:
				temp = new SpokeResourceInfo();
				resourceInfo = temp;
				resourceInfo.questionType = 1;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.optString("paperId");
				resourceInfo.mBranchId = obj.optString("branchOfficeId");
				resourceInfo.mResName = obj.optString("resoursename");
				resourceInfo.mArea = obj.optString("district");
				resourceInfo.mPress = obj.optString("press");
				resourceInfo.mGrade = obj.optString("grade");
				resourceInfo.mPaperVersion = obj.optString("version");
				resourceInfo.mCreateTime = obj.optString("createtime");
				resourceInfo.mModifyTime = obj.optString("modifytime");
				resourceInfo.mUrlPrefix = obj.optString("resource_path");
				resourceInfo.mAddName = obj.optString("addname");

				// Takes everything after "weeklyResource/" in the URL prefix. For example,
				// ".../weeklyResource/abc/5" yields "abc/5". If the marker is absent, indexOf
				// gives -1, and the start becomes -1 + 15 = 14. A prefix shorter than 14
				// characters then throws, and the resource falls back to questionType -1.
				String resIndex = resourceInfo.mUrlPrefix.substring(resourceInfo.mUrlPrefix.indexOf("weeklyResource/") + "weeklyResource/".length());
				// Paragraph oral (11) sets oralType 1 and points showUrl at the bundled paragraph
				// page, with resIndex as the newid query value. Dialog oral (10) sets oralType 0
				// and leaves showUrl unset. Both get the MP3 URL joined with a literal "/".
				if (resType == ORAL_PRAGRAPH_RES_INDEX_ON_SERVER) {
					((SpokeResourceInfo)resourceInfo).oralType = 1;
					((SpokeResourceInfo)resourceInfo).showUrl = "file:///android_asset/HtmlModel/paragraph_oral.html?newid=" + resIndex;
				} else if (resType == ORAL_DIALOG_RES_INDEX_ON_SERVER) {
					((SpokeResourceInfo)resourceInfo).oralType = 0;
				}
				((SpokeResourceInfo)resourceInfo).audioUrl = resourceInfo.mUrlPrefix + "/" + resourceInfo.MP3_FILE_NAME;

				break;

			// An unrecognised restype still needs every string key present. A successful parse and
			// a failed parse both end with questionType -1, so that value alone does not separate
			// the two cases.
			default:
				temp = new BaseResourceInfo();
				resourceInfo = temp;
				resourceInfo.questionType = -1;
				resourceInfo.mResId = obj.optString("id");
				resourceInfo.mPaperId = obj.getString("paperId");
				resourceInfo.mBranchId = obj.getString("branchOfficeId");
				resourceInfo.mResName = obj.getString("resoursename");
				resourceInfo.mArea = obj.getString("district");
				resourceInfo.mPress = obj.getString("press");
				resourceInfo.mGrade = obj.getString("grade");
				resourceInfo.mPaperVersion = obj.getString("version");
				resourceInfo.mCreateTime = obj.getString("createtime");
				resourceInfo.mModifyTime = obj.getString("modifytime");
				resourceInfo.mUrlPrefix = obj.getString("resource_path");
				resourceInfo.mAddName = obj.getString("addname");
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The fallback is a new empty object, so any fields parsed before the failure are
			// discarded rather than returned.
			resourceInfo = new BaseResourceInfo();
			resourceInfo.questionType = -1;
		}
		return resourceInfo;
	}

	/**
	 * Builds a reading-list entry that wraps a single hot-topic resource, laid out the same way as
	 * the 3000 branch of parseResourceInfo. Only id, name, path and the two times are read. The
	 * name key here is "resourcename", while parseResourceInfo uses "resoursename". Every read
	 * uses an opt method, so nothing throws for missing keys, and "level" defaults to 0.
	 */
	public static ReadListInfo parseReadListInfo(JSONObject o) {
		ReadListInfo info = new ReadListInfo();
		info.setExerciseCount(o.optString("exerciseCount"));
		info.setLevel(o.optInt("level", 0));

		HotTopicResourceInfo resInfo = new HotTopicResourceInfo();
		resInfo.mResId = o.optString("id");
		resInfo.mResName = o.optString("resourcename");
		resInfo.mUrlPrefix = o.optString("resource_path");
		resInfo.mCreateTime = o.optString("createtime");
		resInfo.mModifyTime = o.optString("modifytime");

		//填充问题集合
		resInfo.mQuesNum = 1;
		AudioTTSItemInfo itemInfo = new AudioTTSItemInfo();
		itemInfo.resourceId = resInfo.mResId;
		itemInfo.itemId = AudioTTSItemInfo.genItemId(itemInfo.resourceId,
				String.valueOf(0));//itemId目前用下标
		itemInfo.mTitle = resInfo.mResName;
		itemInfo.mTitle1 = "";
		itemInfo.mTitle2 = "";
		itemInfo.originalTxtFileName = resInfo.TTS_FILE_NAME;//TTS文件名通用
		itemInfo.audioFileName = resInfo.MP3_FILE_NAME;//mp3文件名通用
		itemInfo.originalTxtType = OriginalTxtType.TTS_PARAGRAPH;
		// The path uses itemInfo.resourceId, which was just copied from mResId, so it matches the
		// hot-topic branch: root + "/" + id with no index folder.
		itemInfo.localPath = BaseGlobalVariablesUtil.getResourcePath()
				+ File.separator + itemInfo.resourceId;
		itemInfo.audioUrl = resInfo.mUrlPrefix
				+ File.separator + itemInfo.audioFileName;
		itemInfo.webTTSUrl = resInfo.mUrlPrefix
				+ File.separator + resInfo.TTS_FILE_NAME;
		resInfo.mQuestions.add(itemInfo);
		info.setResourceInfo(resInfo);
		return info;
	}

	/**
	 * Every key is read with an opt method, so a missing key yields "" or false. The boolean
	 * "time" is stored as updateState, and "updateNum" is kept as text in updatedIssues.
	 */
	public static CollectionPaperInfo parseCollectionInfo(JSONObject obj) {
		CollectionPaperInfo info = new CollectionPaperInfo();
		info.mAddName = obj.optString("addname");
		info.mArea = obj.optString("district");
		info.mGrade = obj.optString("grade");
		info.mPress = obj.optString("press");
		info.updatedIssues = obj.optString("updateNum");
		info.mBranchOfficeId = obj.optString("branchOfficeId");
		info.updateState = obj.optBoolean("time");
		return info;
	}

	/**
	 * Each field sits in its own try, so a missing key skips only that setter and the rest still
	 * run. The paper id comes from the key "id", and the cover from "imageUrl". The method never
	 * returns null.
	 */
	public static PaperInfo parsePaperInfo(JSONObject obj) {
		PaperInfo info = new PaperInfo();
		try {
			info.setPaperId(obj.getString("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setGrade(obj.getString("grade"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setPress(obj.getString("press"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setDistrict(obj.getString("district"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setVersion(obj.getString("version"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setAddName(obj.getString("addname"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setCover(obj.getString("imageUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.setBranchOfficeId(obj.getString("branchOfficeId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.setCreateTime(obj.getString("createtime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setModifyTime(obj.getString("modifytime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Uses the same one-try-per-field pattern, so a thread with only some keys still comes back
	 * with those fields filled. Absent fields keep ThreadInfo's defaults.
	 */
	public static ThreadInfo parseTalkbarThreadInfo(JSONObject obj) {
		ThreadInfo info = new ThreadInfo();

		//最新回复数、最新推荐数
		try {
			// Both "new" counters arrive as strings and are converted with StringUtils.parseInt,
			// with 0 passed as the fallback value.
			info.newReplyNum = StringUtils.parseInt(obj.getString("newreplies"), 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			info.newRelateNum = StringUtils.parseInt(obj.getString("newrelate"), 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			info.threadId = obj.getString("tid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.threadPosterNick = obj.getString("author");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.threadPoster = obj.getString("authorid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.threadPosterAvatar = obj.getString("headimage");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.threadTopic = obj.getString("subject");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.isHot = obj.getInt("threadHot");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.isTop = obj.getInt("stick");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.nowTime = obj.getString("nowTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Only the integer 1 marks the thread as supported, and any other integer clears it. A
			// missing or non-numeric value leaves hasSupport untouched.
			int tempInt = obj.getInt("has_support");
			if (tempInt == 1) {
				info.hasSupport = true;
			} else {
				info.hasSupport = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.replyNum = obj.getInt("replies");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.threadTextContent = obj.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// "image" holds several URLs joined by "*", and the asterisk is escaped because split
			// takes a regex. For "a.jpg**b.jpg", the pieces are "a.jpg", "" and "b.jpg". The empty
			// piece is skipped, so two URLs are added.
			String imgUrls = obj.getString("image");
			String[] imgTemps = imgUrls.split("\\*");
			for(int i = 0;i < imgTemps.length; i++) {
				if(!StringUtils.isEmpty(imgTemps[i])) {
					info.threadImageList.add(imgTemps[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.createTime = obj.getString("dateline");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.modifyTime = obj.getString("lastpost");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.tag = obj.getString("tag");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.tagName = obj.getString("tagName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.fid = obj.getString("fid");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// "pariseUsers" is parsed as text rather than as a JSON array. The method drops the outer
		// brackets, splits on commas and then drops the first and last character of each piece.
		// For ["12","34"], that gives 12 and 34, and praiseNum becomes 2. With "[]", the single
		// empty piece makes substring throw, so supports and praiseNum are left unset.
		try {
			List<String> parises = new ArrayList<String>();
			String temp = obj.getString("pariseUsers");
			String[] temps = temp.substring(1, temp.length() - 1).split(",");
			for (String s : temps) {
				s = s.substring(1, s.length() - 1);
				parises.add(s);
			}
			info.setSupports(parises);
			info.praiseNum = parises.size();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both "audio" and an integer "audio_duration" must be present. If either is missing, the
		// exception skips the add. An empty audio URL adds nothing, and at most one audio entry is
		// ever added.
		try {
			String audioUrl = obj.getString("audio");
			int length = obj.getInt("audio_duration");
			if (!StringUtils.isEmpty(audioUrl)) {
				info.threadAudioList.add(info.new ThreadAudioInfo(audioUrl,length));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * "pid", "tid" and "fid" are required. If any of them fails, control jumps to the outer catch
	 * and the post is returned with only the fields set before that point. The same happens later
	 * with "audio", "subject", "audio_duration", "dateline" and "replies". A missing "audio", for
	 * example, also skips the support, head image, dateline and nested replies. The reply fields,
	 * image, nowTime and the nested reply array each have their own inner try.
	 */
	public static PostInfo parseTalkbarPostInfo(JSONObject obj) {
		PostInfo pInfo = new PostInfo();
		try {
			pInfo.setPid(obj.getString("pid"));
			pInfo.setTid(obj.getString("tid"));
			pInfo.setFid(obj.getString("fid"));
			pInfo.setAuthor(obj.optString("author"));
			pInfo.setAuthorid(obj.optString("authorid"));
			pInfo.setMessage(obj.optString("message"));

			try {
				pInfo.replyUid = obj.getString("replyUid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				pInfo.replyPid = obj.getString("replyPid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				pInfo.replyNickName = obj.getString("replyNickName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				pInfo.replyHeadimage = obj.getString("replyHeadimage");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				String imgUrls = obj.getString("image");
				String[] imgTemps = imgUrls.split("\\*");
				for(int i = 0;i < imgTemps.length; i++) {
					if(!StringUtils.isEmpty(imgTemps[i])) {
						pInfo.imageList.add(imgTemps[i]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			pInfo.setAudio(obj.getString("audio"));
			pInfo.setSubject(obj.getString("subject"));
			try {
				pInfo.setNowTime(obj.getString("nowTime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These flags are applied only when their keys exist. "has_support" can only switch
			// the flag on, since a value other than 1 leaves the default alone.
			if (obj.has("support")) {
				pInfo.setSupport(obj.getInt("support"));
			}
			if (obj.has("has_support")) {
				if (obj.getInt("has_support") == 1) {
					pInfo.setHasSupport(true);
				}
			}
			// Without a "headimage" key, the post shows the head image of the current UserInfo
			// singleton instead.
			if (obj.has("headimage")) {
				pInfo.setHeadimage(obj.getString("headimage"));
			} else {
				pInfo.setHeadimage(UserInfo.getInstance().getUserHead());
			}
			pInfo.setAudioDuration(obj.getInt("audio_duration"));
			pInfo.setDateline(obj.getString("dateline"));
			pInfo.setReplies(obj.getInt("replies"));
			// Each reply element is parsed by parseTalkbarReplyPostInfo with this post's pid,
			// which ties it to the parent. A missing "reply" array is caught here, so the post
			// itself is still returned. If an element at some index is not an object, that element
			// and the later ones are skipped.
			try {
				JSONArray arr = obj.getJSONArray("reply");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject replyObj = arr.getJSONObject(i);
					pInfo.addReply(parseTalkbarReplyPostInfo(replyObj,
							pInfo.getPid()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pInfo;
	}

	/**
	 * Builds a nested reply and stores the parent post's pid in replyMainPid. Almost every key is
	 * read with optString or optInt, so missing text becomes "" and missing numbers become 0. The
	 * only reads that can throw are getInt on "support" and "has_support", and getString on
	 * "headimage"; each runs only after has() confirms the key exists. A throw there ends parsing,
	 * and what was set so far is returned.
	 */
	public static PostDoubleInfo parseTalkbarReplyPostInfo(JSONObject replyObj,
			String pid) {
		PostDoubleInfo pDouble = new PostDoubleInfo();
		pDouble.replyMainPid = pid;
		try {
			pDouble.setPid(replyObj.optString("pid"));
			pDouble.setTid(replyObj.optString("tid"));
			pDouble.setFid(replyObj.optString("fid"));
			pDouble.setAuthor(replyObj.optString("author"));
			pDouble.setAuthorid(replyObj.optString("authorid"));
			pDouble.setMessage(replyObj.optString("message"));

			pDouble.replyUid = replyObj.optString("replyUid");
			pDouble.replyPid = replyObj.optString("replyPid");
			pDouble.replyNickName = replyObj.optString("replyNickName");
			pDouble.replyHeadimage = replyObj.optString("replyHeadimage");

			try {
				String imgUrls = replyObj.optString("image");
				String[] imgTemps = imgUrls.split("\\*");
				for(int j = 0;j < imgTemps.length; j++) {
					if(!StringUtils.isEmpty(imgTemps[j])) {
						pDouble.imageList.add(imgTemps[j]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDouble.setAudio(replyObj.optString("audio"));
			pDouble.setSubject(replyObj.optString("subject"));
			try {
				pDouble.setNowTime(replyObj.optString("nowTime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (replyObj.has("support")) {
				pDouble.setSupport(replyObj.getInt("support"));
			}
			if (replyObj.has("has_support")) {
				if (replyObj.getInt("has_support") == 1) {
					pDouble.setHasSupport(true);
				}
			}
			if (replyObj.has("headimage")) {
				pDouble.setHeadimage(replyObj.getString("headimage"));
			} else {
				pDouble.setHeadimage(UserInfo.getInstance().getUserHead());
			}
			// Unlike the parent post, a missing duration, dateline or replies count here gives 0
			// or "" instead of stopping the parse.
			pDouble.setAudioDuration(replyObj.optInt("audio_duration"));
			pDouble.setDateline(replyObj.optString("dateline"));
			pDouble.setReplies(replyObj.optInt("replies"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pDouble;
	}

	/**
	 * Needs both "threadInfo" and "postInfo" objects. If either is missing, or a present
	 * "dateline" is not a number for getLong, JSONException goes to the caller. reply.top is
	 * filled from threadInfo and reply.second from postInfo, and each setter runs only when its
	 * key exists. Only the image lists and audio_duration have local catches.
	 */
	public static ReplyInfo parseTalkbarMyThreadMainInfos(JSONObject obj)
			throws JSONException {
		ReplyInfo reply = new ReplyInfo();
		JSONObject threadInfo = obj.getJSONObject("threadInfo");

		if (threadInfo.has("tid")) {
			reply.top.setTid(threadInfo.optString("tid"));
		}
		if (threadInfo.has("fid")) {
			reply.top.setFid(threadInfo.optString("fid"));
		}
		if (threadInfo.has("author")) {
			reply.top.setAuthor(threadInfo.optString("author"));
		}
		if (threadInfo.has("authorid")) {
			reply.top.setAuthorid(threadInfo.optString("authorid"));
		}
		if (threadInfo.has("subject")) {
			reply.top.setSubject(threadInfo.optString("subject"));
		}
		if (threadInfo.has("dateline")) {
			reply.top.setDateline(threadInfo.getLong("dateline"));
		}
		if (threadInfo.has("lastpost")) {
			reply.top.setLastpost(threadInfo.optString("lastpost"));
		}
		if (threadInfo.has("lastposter")) {
			reply.top.setLastposter(threadInfo.optString("lastposter"));
		}
		if (threadInfo.has("views")) {
			reply.top.setViews(threadInfo.optString("views"));
		}
		if (threadInfo.has("message")) {
			reply.top.setMessage(threadInfo.optString("message"));
		}

		try {
			// optString turns a missing "image" into "", which splits into one empty piece and is
			// skipped, so no image is added. Pieces are split on "*" the same way as in the thread
			// parser.
			String imgUrls = threadInfo.optString("image");
			String[] imgTemps = imgUrls.split("\\*");
			for(int j = 0;j < imgTemps.length; j++) {
				if(!StringUtils.isEmpty(imgTemps[j])) {
					reply.top.addImg(imgTemps[j]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (threadInfo.has("audio")) {
			reply.top.setAudio(threadInfo.optString("audio"));
		}
		if (threadInfo.has("replies")) {
			reply.top.setReplies(threadInfo.optString("replies"));
		}
		if (threadInfo.has("displayorder")) {
			reply.top.setDisplayorder(threadInfo.optString("displayorder"));
		}
		if (threadInfo.has("digest")) {
			reply.top.setDigest(threadInfo.optString("digest"));
		}
		if (threadInfo.has("closed")) {
			reply.top.setClosed(threadInfo.optString("closed"));
		}
		if (threadInfo.has("stick")) {
			reply.top.setStick(threadInfo.optString("stick"));
		}
		if (threadInfo.has("heats")) {
			reply.top.setHeats(threadInfo.getString("heats"));
		}
		if (threadInfo.has("favtimes")) {
			reply.top.setFavtimes(threadInfo.getString("favtimes"));
		}
		if (threadInfo.has("sharetimes")) {
			reply.top.setSharetimes(threadInfo.getString("sharetimes"));
		}
		if (threadInfo.has("hidden")) {
			reply.top.setHidden(threadInfo.getString("hidden"));
		}
		if (threadInfo.has("audio_duration")) {
			try {
				// audio_duration is inside its own try, so a non-numeric value here is logged
				// rather than aborting the whole "my thread" parse.
				reply.top.setAudio_duration(threadInfo.getInt("audio_duration"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (threadInfo.has("tag")) {
			reply.top.setTag(threadInfo.getString("tag"));
		}
		if (threadInfo.has("support")) {
			reply.top.setSupport(threadInfo.getString("support"));
		}
		if (threadInfo.has("nickName")) {
			reply.top.setNickName(threadInfo.getString("nickName"));
		}
		if (threadInfo.has("headimage")) {
			reply.top.setHeadimage(threadInfo.getString("headimage"));
		}

		JSONObject postInfo = obj.getJSONObject("postInfo");
		if (postInfo.has("pid")) {
			reply.second.setPid(postInfo.getString("pid"));
		}
		if (postInfo.has("fid")) {
			reply.second.setFid(postInfo.getString("fid"));
		}
		if (postInfo.has("tid")) {
			reply.second.setTid(postInfo.getString("tid"));
		}
		if (postInfo.has("first")) {
			reply.second.setFirst(postInfo.getString("first"));
		}
		if (postInfo.has("author")) {
			reply.second.setAuthor(postInfo.getString("author"));
		}

		if (postInfo.has("authorid")) {
			reply.second.setAuthorid(postInfo.getString("authorid"));
		}
		if (postInfo.has("subject")) {
			reply.second.setSubject(postInfo.getString("subject"));
		}
		if (postInfo.has("dateline")) {
			reply.second.setDateline(postInfo.getLong("dateline"));
		}
		if (postInfo.has("message")) {
			reply.second.setMessage(postInfo.getString("message"));
		}
		try {
			// Unlike the thread half, the post's "image" is read with getString. A missing key
			// therefore throws, but the local catch absorbs it and the post gets no images.
			String imgUrls = postInfo.getString("image");
			String[] imgTemps = imgUrls.split("\\*");
			for(int j = 0;j < imgTemps.length; j++) {
				if(!StringUtils.isEmpty(imgTemps[j])) {
					reply.second.addImg(imgTemps[j]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (postInfo.has("audio")) {
			reply.second.setAudio(postInfo.getString("audio"));
		}
		if (postInfo.has("useip")) {
			reply.second.setUseip(postInfo.getString("useip"));
		}
		if (postInfo.has("port")) {
			reply.second.setPort(postInfo.getString("port"));
		}
		if (postInfo.has("invisible")) {
			reply.second.setInvisible(postInfo.getString("invisible"));
		}
		if (postInfo.has("usesig")) {
			reply.second.setUsesig(postInfo.getString("usesig"));
		}
		if (postInfo.has("status")) {
			reply.second.setStatus(postInfo.getString("status"));
		}
		if (postInfo.has("tags")) {
			reply.second.setTags(postInfo.getString("tags"));
		}
		if (postInfo.has("replies")) {
			reply.second.setReplies(postInfo.getString("replies"));
		}
		if (postInfo.has("audio_duration")) {
			try {
				reply.second.setAudio_duration(postInfo
						.getInt("audio_duration"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (postInfo.has("nickName")) {
			reply.second.setNickName(postInfo.getString("nickName"));
		}
		if (postInfo.has("headimage")) {
			reply.second.setHeadimage(postInfo.getString("headimage"));
		}

		return reply;
	}


	/**
	 * Reads update fields in a fixed order with strict getters. The first missing or invalid key
	 * stops the sequence: for example, a missing "md5" leaves both MD5 and updateType unset. The
	 * object is still returned, and versionCode is kept as text.
	 */
	public static UpdateInfo parseUpdateIndo(JSONObject obj) {
		UpdateInfo info = new UpdateInfo();
		try {
			info.setAppUrl(obj.getString("url"));
			info.setAppVersion(obj.getString("versionName"));
			info.setVersionCode(obj.getString("versionCode"));
			info.setUpdateMsg(obj.getString("updateMessage"));
			info.setMD5(obj.getString("md5"));
			info.setUpdateType(obj.getInt("updateType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Builds a book resource with questionType 0 and the same question layout as the listening
	 * branch of parseResourceInfo. Its keys are camelCase ("resourceName", "resourcePath",
	 * "createTime", "modifyTime"), and the paper id comes from "bookId". Each header field is read
	 * in its own try, so a missing key skips only that field. The return type is the base class,
	 * but the object is always a BookResourceInfo.
	 */
	public static BaseResourceInfo parseBookResInfo(JSONObject obj) {
		BookResourceInfo resourceInfo = null;
		resourceInfo = new BookResourceInfo();
		resourceInfo.questionType = 0;

		try {
			resourceInfo.mResId = obj.getString("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mResName = obj.getString("resourceName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mCreateTime = obj.getString("createTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mModifyTime = obj.getString("modifyTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mUrlPrefix = obj.getString("resourcePath");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resourceInfo.mPaperId = obj.getString("bookId");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// items stays null when "resourceJson" is missing. TextUtils.isEmpty treats that the same
		// as "", so no questions are built.
		String items = null;
		try {
			items = obj.getString("resourceJson");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(items)) {
			JSONObject temp = null;
			try {
				temp = new JSONObject(items);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// If either decoding step fails, the resource is returned early with its header fields
			// but no question count or questions.
			if (temp == null)
				return resourceInfo;
			JSONArray itemArray = null;
			try {
				itemArray = new JSONArray(temp.getString("description"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (itemArray == null)
				return resourceInfo;
			resourceInfo.mQuesNum = itemArray.length();
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject quesObj = null;
				try {
					quesObj = itemArray.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A non-object element ends the loop at that index. The questions built before it
				// are kept, and the later elements are never read.
				if (quesObj == null)
					break;
				boolean isParaghra = quesObj.optInt("DialogFlag") == 0;//0为段落听读，1位对话朗读
				AudioTTSItemInfo qInfo = new AudioTTSItemInfo();
				qInfo.resourceId = resourceInfo.mResId;
				qInfo.itemId = AudioTTSItemInfo.genItemId(qInfo.resourceId,
						String.valueOf(i));//itemId目前用下标
				qInfo.mTitle = resourceInfo.mResName;
				qInfo.mTitle1 = quesObj.optString("FirstTitle");
				qInfo.mTitle2 = quesObj.optString("Title");
				qInfo.originalTxtFileName = resourceInfo.TTS_FILE_NAME;//TTS文件名通用
				qInfo.audioFileName = resourceInfo.MP3_FILE_NAME;//mp3文件名通用
				qInfo.originalTxtType = isParaghra ? OriginalTxtType.TTS_PARAGRAPH
						: OriginalTxtType.TTS_DIALOG;
				// Uses the same per-index layout as listening. For id "b3" and index 0, the local
				// path is root + "/b3/0", and the MP3 is at prefix + "/0/" + MP3_FILE_NAME.
				qInfo.localPath = BaseGlobalVariablesUtil.getResourcePath()
						+ File.separator + resourceInfo.mResId
						+ File.separator + i;
				qInfo.audioUrl = resourceInfo.mUrlPrefix
						+ File.separator + String.valueOf(i) + File.separator
						+ qInfo.audioFileName;
				qInfo.webTTSUrl = resourceInfo.mUrlPrefix
						+ File.separator + i + File.separator
						+ resourceInfo.TTS_FILE_NAME;
				resourceInfo.mQuestions.add(qInfo);
			}
		}
		return resourceInfo;
	}

	/**
	 * Uses the one-try-per-field pattern: each missing key skips only its own setter, and an
	 * object is always returned. The book id comes from "id", and the cover from "imageUrl".
	 */
	public static BookInfo parseBookInfo(JSONObject obj) {
		BookInfo info = new BookInfo();
		try {
			info.setBookId(obj.getString("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setGrade(obj.getString("grade"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setPress(obj.getString("press"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setDistrict(obj.getString("district"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setCover(obj.getString("imageUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setBookName(obj.getString("bookName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setCreateTime(obj.getString("createTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setModifyTime(obj.getString("modifyTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setBookType(obj.getString("bookType"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setBookPath(obj.getString("bookPath"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Reads only the label's "id" and "name", each in its own try, so a label missing one key
	 * still carries the other.
	 */
	public static LabelInfo parseLabelInfo(JSONObject obj) {
		LabelInfo info = new LabelInfo();
		try {
			info.setId(obj.getString("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.setLabelName(obj.getString("name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

}
