/*
 * Runs a QQ sign-in and reports the result as a TencentOAuthImpl through a CallBackListener. login
 * reuses cached credentials when both token and open ID are non-empty. Otherwise it opens the
 * Tencent SDK login on the context, which the cast requires to be an Activity, and rebuilds login
 * info from the JSON response. The listener, login info and Tencent client are static, so all
 * instances share them. The latest constructor call replaces the listener for every pending login,
 * and the client is created once and then reused.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.tencent;

import android.app.Activity;
import android.content.Context;

import com.iflytek.elpmobile.englishweekly.socialoauth.exception.NoContextException;
import com.iflytek.elpmobile.englishweekly.socialoauth.framework.OAuthLoginInfoBuilder;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.IOAuthLoginInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentAuthLoginReceiver {

	private static final String TAG = "TencentAuthReceiver";
    private static final String TARGET = "_self";
 
    /**
     * Created lazily on the first interactive login and reused afterwards, so a later login with a
     * different app ID still uses the first instance.
     */
    public static Tencent sTencent = null;
    
	private Context mContext;
	/**
	 * Static, so constructing a new receiver redirects callbacks of logins still in progress to
	 * the new listener.
	 */
	private static CallBackListener sListener;
	private static IOAuthLoginInfo sLoginInfo;
	
	public TencentAuthLoginReceiver(Context context, CallBackListener listener) throws NoContextException {
		if (null == context) {
			throw new NoContextException("TencentAuthReceiver:: NoContext Error!");
		}
		mContext = context;
		sListener = listener;
	}

	public void login(IOAuthLoginInfo loginInfo) {
        sLoginInfo = loginInfo;
        String token = sLoginInfo.getAccessToken();
        String openId = sLoginInfo.getOpenID();
		// Both token and open ID must be non-empty to skip the SDK; a token without an open ID
		// still triggers interactive login.
		if (null != token && !token.equals("") && null != openId && !openId.equals("")) {
			loginFromCache();
		} else {
			if (sTencent == null) {
				// Given the application context rather than the activity, since this static
				// instance outlives the receiver.
				sTencent = Tencent.createInstance(loginInfo.getAppID(), mContext.getApplicationContext());
			}
			sTencent.login((Activity) mContext, loginInfo.getScope(), new IUiListener() {
			    @Override
			    public void onError(UiError uiError) {
			        if (sListener != null) {
			            sListener.onFail(uiError.errorCode, uiError.errorMessage);
			        }
			    }
			    
			    @Override
			    public void onComplete(Object response) {
			    	JSONObject json = null;
			        // Any response that is not a JSONObject, including null, becomes failure code
			        // 0.
			        if(response instanceof JSONObject) {
			            json = (JSONObject)response;
			        }
			        
			        if(null == json){
			            if (sListener != null) {
			                sListener.onFail(0, "newAPI : not json object");
			            }
			        }else{
			            try {
			            	
			    			// App ID and scope come from the request's login info; token, open ID
			    			// and expiry come from the response. A missing key throws
			    			// JSONException, which is caught and printed without calling the
			    			// listener.
			    			OAuthLoginInfoBuilder builder = new OAuthLoginInfoBuilder(EnumSocialType.Tencent);
                            builder.setAppID(sLoginInfo.getAppID());
                            builder.setScope(sLoginInfo.getScope());
			    			String accessToken = json.getString("access_token");
			    			String openid = json.getString("openid");
			    			String expiresIn = json.getString("expires_in");

                            builder.setAccessToken(accessToken);
                            builder.setOpenID(openid);
                            builder.setExpiresIn(expiresIn);

			            	TencentOAuthImpl impl = new TencentOAuthImpl(builder.toOAuthLoginInfo());
			            	if (sListener != null) {
								sListener.onSuccess(impl);
							}
			            } catch(JSONException e) {
			                e.printStackTrace();
			            }
			        }
			    }
			    	
			    @Override
			    public void onCancel() {
			        if (sListener != null) {
			            sListener.onCancel();
			        }
			    }

			});
		}
	}
	  
    /**
     * Hands back the stored login info unchanged; it can be static because it reads only static
     * state.
     */
    private static void loginFromCache() {
		if (sListener != null) {
			sListener.onSuccess(new TencentOAuthImpl(sLoginInfo));
		}
    }

}
