/*
 * Keeps the signed-in user's profile in one shared static instance and persists login data to
 * preferences. getInstance creates the instance lazily and saveUserInfo replaces it. isLogin
 * treats the user as signed in only when that instance exists and has a non-empty id. The save
 * methods write preference keys, swap in the given object and then call UserCacher.cache().
 * changeUserInfo instead edits the current instance in place.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.iflytek.elpmobile.englishweekly.user.usermanager.controller.UserCacher;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.CryptoUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = 7379949988640636476L;
	private String userId;
	private String userName;
    private String userHead = "";   
    private String userGrade = "";
    private String userPhone = "";
    private String userMail = "";
    private String userOpenId = "";
    private int userSex = 0; //0--男  1--女  2--保密    
    private int userType;
    private String userBirthday = "1990/1/1";
	/**
	 * Shared instance; getInstance and saveUserInfo are the only places that assign it.
	 */
	private static UserInfo mUserInfo;
	
	public static final int LOGIN_TYPE_NORMAL = 0;
	public static final int LOGIN_TYPE_QQ = 2;
	/**
	 * Values written under "key_loginType" by the save methods.
	 */
	public static final int LOGIN_TYPE_WEIBO = 1;
	
	public static final int USER_TYPE_MAIL = 0;
	public static final int USER_TYPE_PHONE = 1;
	public static final int USER_TYPE_CYCORE = 2;
	public static final int USER_TYPE_3RD = 3;
	
	public static final int SEX_MALE = 0;
	public static final int SEX_FEMALE = 1;
	public static final int SEX_SECRT = 2;
	
	private int userLoginType;
	
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public static UserInfo getInstance(){
		if(mUserInfo == null){
			mUserInfo = new UserInfo();
		}
		return mUserInfo;
	}
	
	public static boolean isLogin() {
		// Reads the field directly instead of calling getInstance, so checking login never creates
		// an instance.
		String uid = mUserInfo == null ? null : mUserInfo.getUserId();
		if(StringUtils.isEmpty(uid)) {
			return false;
		} else {
			return true;
		}
	}
	
	public int getUserLoginType(){
		return userLoginType;
	}
	
	public void setUserLoginType(int type){
		this.userLoginType = type;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String uid) {
		this.userId = uid;
	}

	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String name) {
		this.userName = name;
	}
	
	public int getUserSex() {
		return this.userSex;
	}
	
	public void setUserSex(int sex) {
		this.userSex = sex;
	}
	
	public String getUserBirthday() {
		return userBirthday;
	}
	
	public void setUserBirthday(String birthday) {
		this.userBirthday = birthday;
	}
	
	public String getUserHead() {
		return userHead;
	}
	
	public void setUserHead(String headUrl) {
		userHead = headUrl;
	}
	
	public void setUserPhone(String phone){
		this.userPhone = phone;
	}
	
	public String getUserPhone(){
		return this.userPhone;
	}
	
	public void setUserMail(String mail){
		this.userMail = mail;
	}
	
	public String getUserMail(){
		return this.userMail;
	}
	
	public void setOpenId(String openid){
		this.userOpenId = openid;
	}
	
	public String getOpenId(){
		return this.userOpenId;
	}
	
	public String getUserGrade(){
		return this.userGrade;
	}
	
	public void setUserGrade(String grade){
		this.userGrade = grade;
	}
	
	public static void saveUserInfo(UserInfo info) {
		mUserInfo = info;
	}
	
	public static void saveLoginInfo(String userPwd, UserInfo info) {
        // The "key_userMail" entry holds the mail address, or the phone number when the mail is
        // empty.
        PreferencesUtil.commit("key_userMail", StringUtils.isEmpty(info.getUserMail())?info.getUserPhone():info.getUserMail());
		// The password is stored only after passing through CryptoUtils.encrypt.
		PreferencesUtil.commit("key_userPwd", CryptoUtils.encrypt(userPwd));
		PreferencesUtil.commit("key_loginType", info.getUserLoginType());
		PreferencesUtil.commit("key_userNick", info.getUserName());
		PreferencesUtil.commit("key_userBirth", info.getUserBirthday());
		PreferencesUtil.commit("key_userGender", info.getUserSex());
		PreferencesUtil.commit("key_userHead", info.getUserHead());
		// Replacing the shared instance makes the caller's object the profile that getInstance
		// returns from now on.
		saveUserInfo(info);
		UserCacher.cache();
	}
	
	public static void saveOauthLogin(UserInfo info) {
		// OAuth logins store only the encrypted open id and the login type; the mail, password and
		// profile keys are left untouched.
		PreferencesUtil.commit("key_userOpenId", CryptoUtils.encrypt(info.getOpenId()));
		PreferencesUtil.commit("key_loginType", info.getUserLoginType());
		saveUserInfo(info);		
		UserCacher.cache();
	}
	
	public static void changeUserInfo(UserInfo info) {
		// Copies five profile fields onto the current instance, creating one if needed; the
		// caller's object itself is not kept.
		UserInfo.getInstance().setUserName(info.getUserName());
		UserInfo.getInstance().setUserSex(info.getUserSex());
		UserInfo.getInstance().setUserBirthday(info.getUserBirthday());
		UserInfo.getInstance().setUserHead(info.getUserHead());
		UserInfo.getInstance().setUserGrade(info.getUserGrade());
		
		// Only four of the copied fields are persisted: grade is updated in memory with no
		// preference key written for it.
		PreferencesUtil.commit("key_userNick", info.getUserName());
		PreferencesUtil.commit("key_userBirth", info.getUserBirthday());
		PreferencesUtil.commit("key_userGender", info.getUserSex());
		PreferencesUtil.commit("key_userHead", info.getUserHead());
	}
	
}
