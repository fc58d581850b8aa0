/*
 * Collects the login settings for one social platform into a single OAuthLoginInfo and hands it
 * out as the read-only IOAuthLoginInfo view. Each setter writes straight through to that one held
 * object.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.framework;

import com.iflytek.elpmobile.englishweekly.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.IOAuthLoginInfo;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.OAuthLoginInfo;

/**
 * 组装IOAuthLoginInfo 的包装类
 */
public class OAuthLoginInfoBuilder {
    /**
     * 持有创建的登录信息对象
     */
    private OAuthLoginInfo mLoginInfo = null;

    /**
     * The platform type is fixed here and has no setter, so a builder can only ever produce info
     * for the type it was created with.
     */
    public OAuthLoginInfoBuilder(EnumSocialType t) {
        mLoginInfo = new OAuthLoginInfo(t);
    }

    /**
     * 设置appID
     */
    public void setAppID(String appID){
        mLoginInfo.setAppID(appID);
    }

    public void setAccessToken(String access_token){
        mLoginInfo.setAccessToken(access_token);
    }

    public void setScope(String scope){
        mLoginInfo.setScope(scope);
    }

    public void setRedirectURL(String url){
        mLoginInfo.setRedirectURL(url);
    }

    public void setOpenID(String OpenID){
        mLoginInfo.setOpenID(OpenID);
    }

    public void setExpiresIn(String expiresIn){mLoginInfo.setExpiresIn(expiresIn);}

    /**
     * 返回IOAuthLoginInfo 实现
     * @return IOAuthLoginInfo 的 实现
     */
    public IOAuthLoginInfo toOAuthLoginInfo(){
        // Returns the held object itself, not a copy, so setter calls made after this still change
        // what the caller already holds.
        return mLoginInfo;
    }
}
