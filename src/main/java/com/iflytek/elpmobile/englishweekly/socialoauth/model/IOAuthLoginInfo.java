package com.iflytek.elpmobile.englishweekly.socialoauth.model;

/**
 * 第三方帐号认证信息
 */
public interface IOAuthLoginInfo {
    /**
     * 获取第三方内部的Application id
     */
    public String getAppID();

    /**
     * 获取第三方内部的 access_token
     *
     * @return String
     */
    public String getAccessToken();

    /**
     * 获取第三方内部的 scope
     *
     * @return String
     */
    public String getScope();

    /**
     * 获取第三方 OpenID
     *
     * @return String
     */
    public String getOpenID();

    /**
     * 获取授权的URL
     *
     * @return String
     */
    public String getRedirectURL();

    /**
     * 获取EnumSocialType 类型
     */
    public EnumSocialType getEnumSocialType();

    /**
     * 获取有效期
     */
    public String getExpiresIn();
}
