/*
 * App settings and URL templates for third-party login, binding and user-operation reporting, plus
 * type codes that tell social and local accounts apart.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth;

public class Auth3rdConst {
    public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    public static final String SINA_REDIRECT_URL = "http://open.weibo.com/apps/YOUR_SINA_APP_ID/info/advanced";
    
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static final String TENCENT_SCOPE = "get_simple_userinfo,get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";

    /**
     * These social types hold the same values that OAuthLoginHelper sends to the server as ints:
     * Sina is 1, others 2.
     */
    public static final String SOCIAL_TYPE_SINA = "1";
    public static final String SOCIAL_TYPE_TENCENT = "2";
    
    /**
     * The two %s slots are filled with String.format, and the request data is appended after
     * "get=". For example, hosts "h" and "p" give "h/p/login?Type=2&get=".
     */
    public static final String LOGIN_OAUTH_URL_HEAD = "%s/%s/login?Type=2&get=";
    public static final String AUTOLOGIN_OAUTH_URL_HEAD = "%s/%s/login?Type=3&get=";
    public static final String BIND_URL = "%s/%s/addoauth";
    
    /**
     * The template needs seven arguments, in order: base, path, username, imei, imsi, operation
     * and src.
     */
    public static final String USER_OPERATE_URL = "%s/%s/useroperation?username=%s&imei=%s&imsi=%s&operation=%s&src=%s";
    
    
    public static final String BIND_ACTION_KEY = "bindAction";
    public static final String BIND_TYPE_NEW_USER = "1";
    public static final String BIND_TYPE_EXISTING_USER = "2";
    
    public static final String OAUTY_TYPE = "2";
    
    public static final String LOCAL_TYPE = "1";
}
