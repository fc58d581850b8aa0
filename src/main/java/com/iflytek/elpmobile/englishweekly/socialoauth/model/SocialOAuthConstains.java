/*
 * String constants used to talk to a server and set up platform logins. The URL formats are meant
 * for String.format: USER_OPERATE_URL takes seven arguments, the others two each. The login heads
 * end in "get=" so a value can be appended after formatting.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.model;

public class SocialOAuthConstains {
    /**
     * 本地用户类型
     */
    public static final String LOCAL_TYPE = "1";
    /**
     * 第三方用户类型
     */
    public static final String OAUTY_TYPE = "2";

    /**
     * 用户操作接口
     */
    public static final String USER_OPERATE_URL = "%s/%s/useroperation?username=%s&imei=%s&imsi=%s&operation=%s&src=%s";
    /**
     * 第三方登录接口
     */
    public static final String LOGIN_OAUTH_URL_HEAD = "%s/%s/login?Type=2&get=";

    /**
     * 绑定接口
     */
    public static final String BIND_URL = "%s/%s/addoauth";

    /**
     * 自动登陆接口
     */
    public static final String AUTOLOGIN_OAUTH_URL_HEAD = "%s/%s/login?Type=3&get=";

    /**
     * A key string for passing the bind action; the bind type values below are what goes with it.
     */
    public static final String BIND_ACTION_KEY = "bindAction";
    /**
     * 第三方类型
     */
    public static final String SOCIAL_TYPE_SINA = "1";
    /**
     * Platform codes as strings, not EnumSocialType values, so each enum value has to be mapped to
     * a code explicitly.
     */
    public static final String SOCIAL_TYPE_TENCENT = "2";

    /**
     * These reuse "1" and "2" like the user type and platform codes, so the key they are sent
     * under decides what they mean.
     */
    public static final String BIND_TYPE_NEW_USER = "1";
    /**
     * The other bind choice, used for linking a third-party account to a user that already exists.
     */
    public static final String BIND_TYPE_EXISTING_USER = "2";

    /**
     * 新浪应用ID
     */
    public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    /**
     * 新浪重定向页面
     */
    public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * 腾讯应用ID
     */
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    /**
     * 腾讯权限
     */
    public static final String TENCENT_SCOPE = "get_user_info,get_user_profile," +
            "add_share,add_topic,list_album,upload_pic,add_album";


}
