/*
 * Runs a third-party login as a chain of asynchronous steps. loginForOAuth configures a builder
 * and calls SocialOAuthLoginAPI.login, and its success stores the returned IOAuthImpl in mImpl,
 * then calls bindUser. bindUser asks mImpl to push user info, and on success oauthRegister sends
 * the open ID, email, nickname and image to the NetworkManager. The steps share mSocialType and
 * mImpl, so oauthRegister depends on both being set by the earlier calls. Every result goes to
 * mListener, and each report is skipped when mListener is null.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth;

import android.content.Context;

import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.socialoauth.framework.OAuthLoginInfoBuilder;
import com.iflytek.elpmobile.englishweekly.socialoauth.framework.SocialOAuthLoginAPI;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.IOAuthImpl;
import com.iflytek.elpmobile.englishweekly.user.usermanager.controller.IUserRequestListener;

public class OAuthLoginHelper {
    
    /**
     * Rebuilt on every loginForOAuth call, so it holds the settings for the current attempt only.
     */
    private OAuthLoginInfoBuilder mLoginBuilder;
    private SocialOAuthLoginAPI mLoginApi;
    private EnumSocialType mSocialType;
    /**
     * Set only by the login success callback. It is not cleared when a new attempt starts, so it
     * keeps the previous attempt's value until replaced.
     */
    private IOAuthImpl mImpl;
    
    /**
     * These fields are public and not final. Every callback checks mListener for null before using
     * it.
     */
    public Context mContext;
    public IUserRequestListener mListener;
    
    public OAuthLoginHelper(Context context, IUserRequestListener listener) {
        mContext = context;
        mListener = listener;
    }
    
    /**
     * Entry point of the flow. It returns at once, and all outcomes arrive later through
     * callbacks.
     */
    public void loginForOAuth(EnumSocialType socialType){
        /* 创建平台授权管理对象 */
        mLoginBuilder = new OAuthLoginInfoBuilder(socialType);
        /* 设置应用信息 */
        mSocialType = socialType;
        // Only Tencent and Sina get settings, so any other type leaves the app ID unset. A null
        // socialType makes this switch throw NullPointerException, which is outside the try block.
        switch(socialType){
            case Tencent: 
                mLoginBuilder.setAppID(Auth3rdConst.TENCENT_APP_ID);
                mLoginBuilder.setScope(Auth3rdConst.TENCENT_SCOPE);
                break;
            case Sina: 
                mLoginBuilder.setAppID(Auth3rdConst.SINA_APP_ID); 
                mLoginBuilder.setRedirectURL(Auth3rdConst.SINA_REDIRECT_URL);
                break;
        }
        /* 进行登录 */
        try {
            /* 获取OAuth登录管理类实例 */
            mLoginApi = SocialOAuthLoginAPI.getInstance();
            /* 进行OAuth登录 */
            mLoginApi.login(mContext, mLoginBuilder.toOAuthLoginInfo(), new CallBackListener() {
                @Override
                public void onSuccess(Object impl) {
                    // The login result must be an IOAuthImpl; anything else throws
                    // ClassCastException inside the callback.
                    mImpl = (IOAuthImpl) impl;
                    bindUser();
                }
                
                @Override
                public void onFail(int failId, String message) {                       
                    if (null != mListener)
                        mListener.onFailed(message);
                }
                
                @Override
                public void onCancel() {   
                }
            });
        } catch (Exception e) {
            // Failures from getInstance, toOAuthLoginInfo or login are only printed, and the
            // listener is not told.
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing when mImpl is null. Otherwise it calls onLoading before the asynchronous push,
     * and the registration step runs only after the push succeeds.
     */
    private void bindUser(){
        if(null != mImpl) {
            if(null != mListener){
                mListener.onLoading();
            }
            mImpl.pushUserInfo(new CallBackListener() {
                
                @Override
                public void onSuccess(Object result) {
                    oauthRegister();
                }
                
                @Override
                public void onFail(int errorCode, String message) {
                    // Push failures go to onNetError, while login failures and registration
                    // failures go to onFailed.
                    if(null!=mListener){
                        mListener.onNetError(message);
                    }
                }
                
                @Override
                public void onCancel() {
                    if(null!=mListener){
                        mListener.onCancel();
                    }
                }
            });
        }
    }
    
    /**
     * Requires mImpl, its login info and its user info to be non-null, or a NullPointerException
     * is thrown here.
     */
    private void oauthRegister(){
        String openId = mImpl.getLoginInfo().getOpenID();
        String accountName = mImpl.getUserInfo().getEmail();
        String nickName = mImpl.getUserInfo().getNickname();
        // The current time is appended as a query string, so each call gives a different URL. For
        // example, "p.jpg" at time 1000 ms becomes "p.jpg?1000". If the URL already has a "?", a
        // second one is added.
        String headImg = mImpl.getUserInfo().getProfileImg() + "?" + System.currentTimeMillis();
        int type = 0;
        // Sina maps to 1 and every other type to 2.
        if(mSocialType == EnumSocialType.Sina){
            type = 1;
        } else {
            type = 2;
        }
        ((NetworkManager) AppEngine.getInstance()
                .getManager((byte) 1)).oauthRegister(openId,accountName,nickName,headImg,type,
                new ResponseHandler.OauthRegisterHandler() {
                    
                        @Override
                        public void onOauthRegisterSuccess(String token, UserInfo userInfo) {
                            // With no listener set, the returned user info is neither saved nor
                            // reported.
                            if (null != mListener) {
                                UserInfo.saveOauthLogin(userInfo);
                                String message = "登录成功";
                                mListener.onSuccess(message);
                            }
                        }
                    
                    @Override
                    public void onOauthRegisterFailed(String errorDescription) {
                        if (null != mListener)
                            mListener.onFailed(errorDescription);
                    }
                });
    }
}
