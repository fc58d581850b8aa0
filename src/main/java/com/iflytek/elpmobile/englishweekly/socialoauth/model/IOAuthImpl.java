package com.iflytek.elpmobile.englishweekly.socialoauth.model;

/**
 * 带验证信息的对象实现
 */
public interface IOAuthImpl {
    /**
     * 退出帐号
     */
    public void logOut();

    /**
     * 获取用户信息，结果通过 listener 回调
     */
    public void pushUserInfo(CallBackListener listener);

    /**
     * 获取社交平台用户信息
     */
    public IUserInfo getUserInfo();

    /**
     * 获取当前社交平台OAuth 验证信息
     */
    public IOAuthLoginInfo getLoginInfo();
    /**
     * 获取当前社交平台type
     */
    public EnumSocialType getSocialType();


}
