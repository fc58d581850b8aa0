/*
 * Checks login info, sends it to the matching Tencent or Sina login helper, and records each
 * successful login by platform type. getInstance lazily creates one shared instance together with
 * a static map. login wraps the caller's listener in a decorator that shares that map. When a
 * helper reports success, the decorator stores the result before forwarding the callback.
 * getCurrentLogin then reads from the same map, so it returns null for a type until a login for it
 * has succeeded.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.framework;

import android.content.Context;

import com.iflytek.elpmobile.englishweekly.socialoauth.exception.NoAppIdException;
import com.iflytek.elpmobile.englishweekly.socialoauth.exception.NoContextException;
import com.iflytek.elpmobile.englishweekly.socialoauth.exception.NoLoginInfoException;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.IOAuthImpl;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.IOAuthLoginInfo;
import com.iflytek.elpmobile.englishweekly.socialoauth.sina.SinaWeiboAuthLoginProxy;
import com.iflytek.elpmobile.englishweekly.socialoauth.tencent.TencentAuthLoginReceiver;

import java.util.HashMap;

/**
 * 实现OAuth认证的接口，也是调用各种平台第三方OAuth的工厂
 */
public class SocialOAuthLoginAPI {
    /**
     * 日志 TAG 标志
     */
    private static final String TAG = "SocialOAuthAPI";
    /**
     * 单例对象
     */
    private static SocialOAuthLoginAPI sLoginAPI = null;
    /**
     * 保存当前登陆 IOAuthImpl
     */
    private static HashMap<EnumSocialType, IOAuthImpl> sOAuthMap = null;

    /**
     * 获得SocialOAuthLoginAPI 单例实现
     *
     * @return SocialOAuthLoginAPI实现
     * @throws NoContextException Context空异常
     */
    public static synchronized SocialOAuthLoginAPI getInstance()
            throws NoContextException {
        // The map is created only together with the instance, so any code reaching an instance
        // method finds it non-null.
        if (sLoginAPI == null) {
            sLoginAPI = new SocialOAuthLoginAPI();
            sOAuthMap = new HashMap<EnumSocialType, IOAuthImpl>();
        }
        return sLoginAPI;
    }

    /**
     * 登陆授权，根据登录信息中的社交平台类型调用对应平台的登录，结果通过 listener 回调。
     *
     * @param context  用来启动登录的 Context，eg：Login activity
     * @param loginObj 由 OAuthLoginInfoBuilder 生成的登录信息对象
     * @param listener 监听登录结果
     * @throws NoLoginInfoException 没有登录信息时抛出，请使用OAuthLoginInfoBuilder 生成loginObj 对象
     * @throws NoAppIdException     没有 appId 时抛出
     * @throws NoContextException   context 异常
     */
    public synchronized void login(Context context, IOAuthLoginInfo loginObj,
                                   CallBackListener listener) throws NoContextException,
            NoLoginInfoException, NoAppIdException {
        // A missing info object is rejected before its app ID is read.
        if (loginObj == null) {
            throw new NoLoginInfoException("SocialOAuthLoginAPI:: NoLoginInfo Error!");
        }
        // A null or empty app ID stops the login before any platform code runs.
        if (loginObj.getAppID() == null || loginObj.getAppID().equals("")) {
            throw new NoAppIdException("NoAppId Error!");
        }

        // A null type falls through with no error and no callback, so the listener is never told
        // anything.
        EnumSocialType t = loginObj.getEnumSocialType();
        if (t != null) {
            switch (t) {
                case Tencent:
                    loginTencent(context, loginObj, listener);
                    break;
                case Sina:
                    loginSina(context, loginObj, listener);
                    break;
            }
        }
    }

    /**
     * 获取当前的SocialType 登录对象,一般是在登录成功后调用
     * @param t EnumSocialType
     * @return 可以是null
     */
    public IOAuthImpl getCurrentLogin(EnumSocialType t){
        // Keyed by platform type, so a later successful login of the same type replaces the
        // earlier entry.
        if (sOAuthMap.containsKey(t))
            return sOAuthMap.get(t);

        return null;
    }

    /**
     * 腾讯社交平台接入
     *
     * @param context  用来启动登录的 Context，eg：Login activity
     * @param loginObj 登录信息对象
     * @param listener 监听登录结果
     */
    private void loginTencent(Context context, IOAuthLoginInfo loginObj,
                              CallBackListener listener) throws NoContextException {

        // A new receiver with a fresh decorator is built on every call. The result reaches the map
        // only through the decorator's onSuccess.
        TencentAuthLoginReceiver wManager = new TencentAuthLoginReceiver(context, getCallBackDecorator(listener));
        wManager.login(loginObj);
    }

    /**
     * 新浪社交平台接入
     *
     * @param context  用来启动登录的 Context，eg：Login activity
     * @param loginObj 登录信息对象
     * @param listener 监听登录结果
     */
    private void loginSina(Context context, IOAuthLoginInfo loginObj,
                           CallBackListener listener) throws NoContextException {

        // Mirrors loginTencent: a new proxy per call, with the outcome reported through a
        // decorator that shares the static map.
        SinaWeiboAuthLoginProxy manager = new SinaWeiboAuthLoginProxy(context, getCallBackDecorator(listener));
        manager.login(loginObj);
    }

    /**
     * 提供release 接口，当前为空实现
     */
    public void release() {
    }

    /**
     * Every decorator gets the same static map, so success from any login call is visible to
     * getCurrentLogin.
     */
    private AuthLoginCallBackListenerDecorator getCallBackDecorator(CallBackListener listener) {
        return new AuthLoginCallBackListenerDecorator(listener, sOAuthMap);
    }

    /**
     * 包装外部的CallBackListener，登录成功时记录登录对象
     */
    private class AuthLoginCallBackListenerDecorator implements CallBackListener {
        /**
         * The caller's listener, which may be null; every callback checks it before forwarding.
         */
        private CallBackListener mListener = null;
        private HashMap<EnumSocialType, IOAuthImpl> mMap = null;

        /**
         * Holds a reference to the shared map, not a copy, so puts here change what
         * getCurrentLogin reads.
         */
        AuthLoginCallBackListenerDecorator(CallBackListener listener, HashMap<EnumSocialType, IOAuthImpl> OAuthMap) {
            mListener = listener;
            mMap = OAuthMap;
        }

        @Override
        public void onSuccess(Object obj) {
            // The success object is cast to IOAuthImpl, so platform helpers must pass one. It is
            // stored before the caller is told, so the caller can read it back from inside
            // onSuccess.
            addAuthImplInMap((IOAuthImpl) obj);
            if (mListener != null) {
                mListener.onSuccess(obj);
            }
        }

        @Override
        public void onFail(int errCode, String errDesc) {
            if (mListener != null) {
                mListener.onFail(errCode, errDesc);
            }
        }

        @Override
        public void onCancel() {
            if (mListener != null) {
                mListener.onCancel();
            }
        }

        private void addAuthImplInMap(IOAuthImpl obj) {
            if (mMap != null) {
                // Keyed by the object's own getSocialType(), not by the type that was requested.
                mMap.put(obj.getSocialType(), obj);
            }
        }
    }
}
