/*
 * Builds request URLs and payload strings for the app's HTTP API, all as static methods with no
 * shared state and no required call order. Account calls such as login, password change and OAuth
 * put their arguments into a JSONObject, pass its text through CryptoUtils.CryptoRc4 and append
 * the result after get=, returning null if building the JSON fails. Most other calls start from a
 * fixed endpoint whose query already names the controller c and action a, then add each argument
 * through appendUrl, which skips null or empty values. A few methods return only a bare endpoint
 * or a processed payload rather than a complete request URL.
 */
package com.iflytek.elpmobile.englishweekly.engine.network;

import android.text.TextUtils;

import com.iflytek.elpmobile.utils.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 本类定义了URL的各个字段是什么
 *  静态方法*/
public class NetworkConfig {

	/**
	 * AND and EQUALS are only used by appendUrl, which joins them into "&key=value" fragments.
	 */
	private final static String AND = "&";  
	private final static String EQUALS = "=";  

	/**
	 * 登陆URL
	 * @param mail 邮箱
	 * @param pwd  密码
	 * @return String
	 */
	public static String loginUrl (String mail, String pwd) {
		// The JSON keys "email" and "password" are the names the server reads; a null argument
		// leaves its key out, because Android's JSONObject.put removes the mapping for a null
		// value.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("email", mail);
			jsonObject.put("password", pwd);

		} catch (JSONException e) {
			// On JSONException the method returns null rather than a URL, so callers must check
			// for null before issuing the request.
			e.printStackTrace();
			return null;
		}
		return new StringBuffer()
		.append("http://api.lessons.example/Weekly/index.php?c=useroperate&a=login&get=")
		.append(CryptoUtils.CryptoRc4(jsonObject.toString())).toString();
	}
	/**
	 * 注册URL
	 * @return String
	 */
	public static String registerUrl () {
		// Carries no query parameters; the registration fields are produced separately by
		// registerData.
		return "http://api.lessons.example/Weekly/index.php?c=useroperate&a=register";
	}
	/**
	 * 注册含有的数据data
	 * @param username 用户名
	 * @param mail 邮箱
	 * @param pwd  密码
	 * @return String
	 */
	public static String registerData(String username, String mail, String pwd) {
		// Returns the processed JSON text itself, not a URL, using the keys username, email and
		// password.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", username);
			jsonObject.put("email", mail);
			jsonObject.put("password", pwd);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return CryptoUtils.CryptoRc4(jsonObject.toString()).toString();
	}

	/**
	 * 找回密码URL
	 * @param mail 邮箱
	 * @return String
	 */
	public static String forgetPwdUrl (String mail) {
		// Unlike the other useroperate calls, mail is appended directly after get= with no JSON or
		// CryptoRc4 step; StringBuffer.append turns a null mail into the text "null".
		return new StringBuffer()
		.append("http://api.lessons.example/Weekly/index.php?c=useroperate&a=findpwd&get=")
		.append(mail).toString();
	}


	/**
	 * 第三方登录
	 * @param openid
	 * @param name
	 * @param headimage
	 * @param flag
	 * @return String 
	 */
	public static String oauthRegisterUrl (String openid,String email, String name,
			String headimage, int flag) {
		// flag goes into the JSON as a number, so flag 1 yields "flag":1 rather than "flag":"1"
		// before the text is passed to CryptoRc4.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("openid", openid);
			jsonObject.put("email", email);
			jsonObject.put("name", name);
			jsonObject.put("headimage", headimage);
			jsonObject.put("flag", flag);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return new StringBuffer()
		.append("http://api.lessons.example/Weekly/index.php?c=useroperate&a=oauthregister&get=")
		.append(CryptoUtils.CryptoRc4(jsonObject.toString()))
		.toString();
	}
	
	public static String oauthLoginUrl(String openid, int flag) {
		// Same JSON-then-CryptoRc4 pattern as oauthRegisterUrl, but only openid and flag are sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("openid", openid);
			jsonObject.put("flag", flag);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return new StringBuffer()
		.append("http://api.lessons.example/Weekly/index.php?c=useroperate&a=oauthlogin&get=")
		.append(CryptoUtils.CryptoRc4(jsonObject.toString())).toString();
	}
	

	public static String resourceUrlById(final String paperId,final int startIndex, final int num) {
		// startIndex and num are never empty as strings, so they are always added, while an empty
		// paperId drops out; for example ("p1", 0, 10) gives
		// getResourceList&paperId=p1&start=0&num=10.
		String url = "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=getResourceList";
		url += appendUrl("paperId",paperId);
		url += appendUrl("start",String.valueOf(startIndex));
		url += appendUrl("num",String.valueOf(num));
		return url;
	}

	public static String issueUrl(final String area, final String grade, final String publish) {
		// Arguments map to different server keys: area becomes district and publish becomes press.
		String url = "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=getVersionRes";
		url += appendUrl("district",area);
		url += appendUrl("grade",grade);
		url += appendUrl("press",publish);
		return url;
	}

	
	public static String classifierUrl() {
		// The no-argument overload asks for getConditionList; the three-argument overload below
		// uses the different action getCorConditionList.
		return "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=getConditionList";
	}

	public static String classifierUrl(final String grade, final String district, final String press) {
		
		String url = "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=getCorConditionList";
		url += appendUrl("grade",grade);
		url += appendUrl("district",district);
		url += appendUrl("press",press);
		return url;
		
	}

	/**
	 * Returns "&key=value", or "" when key or value is null or empty, so callers can append the
	 * result unconditionally and missing optional arguments drop out. For example, ("grade", "7")
	 * gives "&grade=7" and ("grade", "") gives "". The value is inserted exactly as given, and
	 * because every fragment starts with &, the base URL it is appended to must already contain a
	 * query.
	 */
	public static String appendUrl(final String key, final String value) {
		String url = "";
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			return url;
		}
		url += AND;
		url += key;
		url += EQUALS;
		url += value;
		return url;
	}

	public static String captureUrl(final String id) {
		// Plain concatenation, not appendUrl, so id is always present: a null id yields id=null
		// and an empty id leaves id= with nothing after it.
		return "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=getResourceById&id=" + id;
	}
	/**
	 * 修改密码URL
	 * @param email 邮箱
	 * @param oldPwd 旧密码
	 * @param newPwd  新密码
	 * @return String
	 */
	public static String changePwdUrl (String email ,String oldPwd, String newPwd) {
		// The JSON keys oldPwd and newPwd are camel-cased, unlike the lower-case keys in the other
		// account payloads.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("email", email);
			jsonObject.put("oldPwd", oldPwd);
			jsonObject.put("newPwd", newPwd);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return new StringBuffer()
		.append("http://api.lessons.example/Weekly/index.php?c=useroperate&a=changePwd&get=")
		.append(CryptoUtils.CryptoRc4(jsonObject.toString())).toString();
	}

	/**
	 * 提交用户信息URL
	 * @return String
	 */
	public static String commitUserInfoUrl () {
		// Both this endpoint and the one below are returned without parameters; any data for them
		// is supplied outside these methods.
		return "http://api.lessons.example/Weekly/index.php?c=useroperate&a=modifyUserInfo";
	}
	/**
	 * 提交自定义头像地址
	 * @return String
	 */
	public static String commitHeadbizUrl () {
		return "http://api.lessons.example/Weekly/index.php?c=useroperate&a=setHeadImage";
	}

	/**
	 * 提交手机注册信息URL
	 * @param username 用户名
	 * @param mail  邮箱
	 * @param pwd  密码
	 * @return String
	 */
	public static String registerPhoneData(String username, String mail, String pwd) {
		// The mail argument is stored under the key "userid", not "email"; like registerData, this
		// returns the processed payload, not a URL.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", username);
			jsonObject.put("userid", mail);
			jsonObject.put("password", pwd);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return CryptoUtils.CryptoRc4(jsonObject.toString()).toString();
	}

	/**
	 * 手机用户注册URL
	 * @return String
	 */
	public static String commitPhoneUrl() {
		return "http://api.lessons.example/Weekly/index.php?c=useroperate&a=phoneRegister";
	}
	/**
	 * 校验验证码
	 * @param phone 手机号
	 * @param verCode 验证码
	 * @return String
	 */
	public static String commitVerCode(String phone,String verCode) {
		// Plain query parameters with no JSON step: the phone number goes under userid and the
		// code under authcode.
		String url = "http://api.lessons.example/Weekly/index.php?c=useroperate&a=SMSActiveUser";
		url += appendUrl("userid", phone);
		url += appendUrl("authcode", verCode);
		return url;

	}

	/**
	 * 绑定手机号
	 * @param userName 用户名
	 * @param phoneNum 手机号
	 * @return String
	 */
	public static String bindPhoneUrl(String userName, String phoneNum) {
		// userName is sent as userid and phoneNum as phone.
		String url = "http://api.lessons.example/Weekly/index.php?c=useroperate&a=bindPhone";
		url += appendUrl("userid", userName);
		url += appendUrl("phone", phoneNum);
		return url;
	}

	/**
	 * 提交绑定手机验证码
	 * @param userName 用户名
	 * @param checkCode 验证码
	 * @return String
	 */
	public static String bindPhoneByCheckCodeUrl(String userName, String checkCode) {
		// Same keys as commitVerCode, but aimed at the SMSBindPhone action.
		String url = "http://api.lessons.example/Weekly/index.php?c=useroperate&a=SMSBindPhone";
		url += appendUrl("userid", userName);
		url += appendUrl("authcode", checkCode);
		return url;
	}
	/**
	 * 提交重置密码手机号
	 * @param phone 手机号
	 * @return String
	 */
	public static String commitRestPwd(String phone) {
		// The three commitRestPwd overloads differ only in arity, and each targets its own action:
		// findPhonePwd, then findPhonePwdVeri, then findPhonePwdChange.
		String url = "http://api.lessons.example/Weekly/index.php?c=useroperate&a=findPhonePwd";
		url += appendUrl("userid", phone);
		return url;
	}

	/**
	 *  提交重置密码验证码
	 * @param phone 手机号
	 * @param verCode 验证码
	 * @return String
	 */
	public static String commitRestPwd(String phone, String verCode) {
		String url = "http://api.lessons.example/Weekly/index.php?c=useroperate&a=findPhonePwdVeri";
		url += appendUrl("userid", phone);
		url += appendUrl("authcode", verCode);
		return url;
	}
	/**
	 * 提交重置密码
	 * @param phone 手机号
	 * @param verCode 验证码
	 * @param pwd 密码
	 * @return String
	 */
	public static String commitRestPwd(String phone, String verCode,
			String pwd) {
		// The new password is sent as a plain query parameter named password, alongside userid and
		// authcode.
		String url = "http://api.lessons.example/Weekly/index.php?c=useroperate&a=findPhonePwdChange";
		url += appendUrl("userid", phone);
		url += appendUrl("authcode", verCode);
		url += appendUrl("password", pwd);
		return url;
	}

	/**
	 * 获取资料包URL
	 * @param userName 用户名
	 * @return String
	 */
	public static String getCollectionUrl(String userName) {
		// An empty userName leaves the bare getResCollect endpoint.
		String url = "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=getResCollect";
		url += appendUrl("userid", userName);
		return url;
	}
	/**
	 * 获取考试资料最新一期URL
	 * @param startIndex 起始位置
	 * @param num   数量
	 * @return String
	 */
	public static String resourceBannerUrl(final int startIndex, final int num) {
		// Both integers are always added; for example (0, 5) appends &start=0&num=5.
		String url = "http://api.lessons.example/Weekly/index.php?c=SubjectResourceController&a=getExaminationRes";
		url += appendUrl("start", String.valueOf(startIndex));
		url += appendUrl("num", String.valueOf(num));
		return url;
	}
	/**
	 * 删除收藏URL
	 * @param userName 用户名
	 * @param paperId 试卷名
	 * @return String
	 */
	public static String delCollectionUrl(String userName, String paperId) {
		// paperId is sent under the key branchOfficeId.
		String url = "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=deleteResCollect";
		url += appendUrl("userid", userName);
		url += appendUrl("branchOfficeId", paperId);
		return url;
	}
	/**
	 * 添加收藏URL
	 * @param userName 用户名
	 * @param grade 年级
	 * @param publish 版本
	 * @param area 地区
	 * @return String
	 */
	public static String addCollectionUrl(String userName, String grade, String publish, String area) {
		// Parameters are appended in the order userid, grade, press, district, with publish mapped
		// to press and area to district.
		String url = "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=addResCollect";
		url += appendUrl("userid", userName);
		url += appendUrl("grade", grade);
		url += appendUrl("press", publish);
		url += appendUrl("district", area);
		return url;
	}

	public static String coverResUrl(String actionName) {
		// The base comes from NetworkConstains.URL_GET_COVER_RES_URI; actionName is added as
		// parameter a, and an empty actionName leaves the base unchanged.
		String url = NetworkConstains.URL_GET_COVER_RES_URI;
		url += appendUrl("a", actionName);
		return url;
	}
	
	public static String gaokaoListUrl() {
		return NetworkConstains.URL_GET_GAOKAO_LIST_URI;
	}

	public static String userRewardsUrl(String userId) {
		// Only userid is added to the getUserAdditionInfo action.
		String url = "http://api.lessons.example/Weekly/index.php?c=useroperate&a=getUserAdditionInfo";
		url += appendUrl("userid", userId);
		return url;
	}

	public static String talkbarThreadsUrl(String userId, int start, int num, String fid) {
		// start and num are always present, while userId and fid are omitted when null or empty.
		String url = "http://api.lessons.example/Weekly/index.php?c=ForumController&a=getForumList";
		url += appendUrl("userid", userId);
		url += appendUrl("start", String.valueOf(start));
		url += appendUrl("num", String.valueOf(num));
		url += appendUrl("fid", fid);
		return url;
	}

	public static String myThreadsUrl(String userId, int type, int start) {
		// type and start are converted from int, so they always appear.
		String url = "http://api.lessons.example/Weekly/index.php?c=ForumController&a=newGetMyForum";
		url += appendUrl("userid", userId);
		url += appendUrl("type", String.valueOf(type));
		url += appendUrl("start", String.valueOf(start));
		return url;
	}

	public static String talkbarPostsUrl(String uId, String tId, int start,
											 String referTime, int num) {
		String url = "http://api.lessons.example/Weekly/index.php?c=ForumController&a=getDetailForum";
		// userid is added only for a non-null, non-empty uId; tid, refreshTime and the two
		// integers follow in that order.
		if(uId != null && !uId.equals("")){
			url += appendUrl("userid", uId);
		}
		url += appendUrl("tid", tId);
		url += appendUrl("start", String.valueOf(start));
		// The referTime argument is sent under the key refreshTime and is omitted when null or
		// empty.
		url += appendUrl("refreshTime", referTime);
		url += appendUrl("num", String.valueOf(num));
		return url;
	}

	public static String getThreadInfoByTid(String userId, String tId) {
		// Adds userid and tid to the getReplyDetailInfo action.
		String url = "http://api.lessons.example/Weekly/index.php?c=ForumController&a=getReplyDetailInfo";
		url += appendUrl("userid", userId);
		url += appendUrl("tid", tId);
		return url;
	}

	public static String talkbarAddSupportUrl(String uId, String pId, String tId, String touId) {
		// tid is written before pid even though the arguments come as (pId, tId); touId is sent
		// under touserid.
		String url = "http://api.lessons.example/Weekly/index.php?c=ForumController&a=newPraiseForum";
		url += appendUrl("userid", uId);
		url += appendUrl("tid", tId);
		url += appendUrl("pid", pId);
		url += appendUrl("touserid", touId);
		return url;
	}

	public static String talkbarDeleteUrl(String userId, String pId, String tId) {
		// Same argument order quirk as talkbarAddSupportUrl: pId comes before tId in the
		// signature, but tid comes first in the URL.
		String url = "http://api.lessons.example/Weekly/index.php?c=ForumController&a=deleteMyForum";
		url += appendUrl("userid", userId);
		url += appendUrl("tid", tId);
		url += appendUrl("pid", pId);
		return url;
	}

	public static String talkBarNewMsgUrl(String userId) {
		String url = "http://api.lessons.example/Weekly/index.php?c=ForumController&a=newGetHasNewReplies";
		url += appendUrl("userid", userId);
		return url;
	}

	public static String checkUpdateUrl(int versionCode, int sdkCode, String userId) {
		// Both codes are always added as decimal text, so (25, 19, "u") gives
		// &versionCode=25&sdkVersion=19&userid=u.
		String url = "http://api.lessons.example/Weekly/index.php?c=VersionUpdatingController&a=chechVersion";
		url += appendUrl("versionCode", String.valueOf(versionCode));
		url += appendUrl("sdkVersion", String.valueOf(sdkCode));
		url += appendUrl("userid", userId);
		return url;
	}

	public static String entranceKouyu(String st) {
		// The st string is appended verbatim as the value of the key json.
		String url = "http://api.lessons.example/Weekly/index.php?c=SpokenResourceController&a=getSpokenAllPaperRes";
		url += appendUrl("json", st);
		return url;
	}

	public static String paperUrlByresId(String resId) {
		String url = "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=getScanDimensCodeId";
		url += appendUrl("id", resId);
		// from is always the constant "true", whatever resId is.
		url += appendUrl("from", "true");
		return url;
	}

	public static String avageScoreUrlByresId(String resId, String paperId, String avageScore, String str) {
		String url = "http://api.lessons.example/Weekly/index.php?c=ResourceController&a=setMoldTestScore";
		// avageScore is sent as score and str as test.
		url += appendUrl("resourceId", resId);
		url += appendUrl("paperId", paperId);
		url += appendUrl("score", avageScore);
		url += appendUrl("test", str);
		return url;
	}

	public static String allPluginsUrl(){
		return "http://api.lessons.example/Weekly/index.php?c=PluginModuleController&a=getPluginModules";
	}

	public static String splashUrl(int screenHeight){
		String url = "http://api.lessons.example/Weekly/index.php?c=StartPageController&a=getStartPage";
		// The height is always present, for example 1920 gives &height=1920.
		url += appendUrl("height", String.valueOf(screenHeight));

		return url;
	}
	
	public static String bookResUrlById(String bookId){
		// bookId goes under the key bookId and is dropped when null or empty.
		String url = "http://api.lessons.example/Weekly/index.php?c=BookResourceController&a=aGetBookResourceInfos";
		url += appendUrl("bookId", bookId);
		return url;
	}
	
	public static String labelUrlByPid(String pid){
		// pid is sent under the key fid.
		String url = "http://api.lessons.example/Weekly/index.php?c=ForumController&a=getForumTag";
		url += appendUrl("fid", pid);
		return url;
	}
	
	public static String simExamListUrlByBranchId(String branchId){
		// branchId is sent under the key examBranchId.
		String url = "http://api.lessons.example/Weekly/index.php?c=ExamResourceController&a=aGetExamResourceInfos";
		url += appendUrl("examBranchId", branchId);
		return url;
	}
}
