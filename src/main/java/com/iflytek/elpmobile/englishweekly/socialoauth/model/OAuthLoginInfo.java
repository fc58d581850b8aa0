package com.iflytek.elpmobile.englishweekly.socialoauth.model;

/**
 * 第三方认证信息
 */
public class OAuthLoginInfo implements IOAuthLoginInfo {
    /**
     * Application id
     */
    protected String mAppID = null;
    /**
     * 第三方的access_token
     */
    protected String mAccessToken = null;
    /**
     * 第三方的scope(权限)
     */
    protected String mScope = null;
    /**
     * 第三方的 OpenID
     */
    protected String mOpenID = null;
    /**
     * 第三方的Web授权回调页地址
     */
    protected String mRedirectURL = null;
    /**
     * 区分第三方的类型
     */
    protected EnumSocialType mSocialType = null;
    /**
     * 有效期
     */
    protected String mExpiresIn;

    /**
     * 构造函数
     *
     * @param t 标明认证信息属于哪一个第三方社交平台
     */
    public OAuthLoginInfo(EnumSocialType t) {
        // The type may be null; login then does nothing and no callback fires.
        mSocialType = t;
    }

    /**
     * 设置第三方的 appId
     *
     * @param appID appId
     */
    public void setAppID(String appID) {
        // login rejects a null or empty appId, so this must be set before calling it.
        mAppID = appID;
    }

    /**
     * 获取第三方的 appId
     *
     * @return String
     */
    @Override
    public String getAppID() {
        return mAppID;
    }

    /**
     * 设置第三方的 access_token
     *
     * @param accessToken access_token
     */
    public void setAccessToken(String accessToken) {
        // None of these setters check their input; null and empty strings are stored as given.
        mAccessToken = accessToken;
    }

    /**
     * 获取第三方的 access_token
     *
     * @return String
     */
    @Override
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * 设置第三方的 scope
     *
     * @param scope scope
     */
    public void setScope(String scope) {
        mScope = scope;
    }

    /**
     * 获取第三方的 scope
     *
     * @return String
     */
    @Override
    public String getScope() {
        return mScope;
    }

    /**
     * 设置 OpenID
     *
     * @param OpenID OpenID
     */
    public void setOpenID(String OpenID) {
        mOpenID = OpenID;
    }

    /**
     * 获取 OpenID
     *
     * @return String
     */
    @Override
    public String getOpenID() {
        return mOpenID;
    }


    /**
     * 设置Redirect URL
     */
    public void setRedirectURL(String url) {
        mRedirectURL = url;
    }

    /**
     * 获取Redirect URL
     */
    @Override
    public String getRedirectURL() {
        return mRedirectURL;
    }

    /**
     * 获取EnumSocialType 类型
     */
    @Override
    public EnumSocialType getEnumSocialType() {
        return mSocialType;
    }

    /**
     * The expiry is kept as the string it was given; it is never parsed or converted here.
     */
    @Override
    public String getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        mExpiresIn = expiresIn;
    }
}
