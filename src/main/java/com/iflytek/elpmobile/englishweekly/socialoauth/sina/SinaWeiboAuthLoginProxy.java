/*
 * Starts a Sina Weibo sign-in and reports the result through the CallBackListener given at
 * construction. login either reuses a stored access token and hands back a SinaWeiboOAuthImpl at
 * once, or runs the SDK's authorize flow. In that flow the listener turns the returned bundle into
 * fresh login info. The login info passed to login is kept in a field so the listener can copy its
 * app ID, so login must run before any SDK callback arrives.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.sina;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.elpmobile.englishweekly.socialoauth.exception.NoContextException;
import com.iflytek.elpmobile.englishweekly.socialoauth.framework.OAuthLoginInfoBuilder;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.IOAuthLoginInfo;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class SinaWeiboAuthLoginProxy {
	
	/**
	 * Permissions requested during authorization, joined into one comma-separated string with no
	 * spaces and passed as the scope to Weibo.getInstance.
	 */
	public final static String SCOPE = "email,"
			+ "direct_messages_read,"
			+ "direct_messages_write,"
			+ "friendships_groups_read,"
			+ "friendships_groups_write,"
			+ "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	
	private Context mContext;
	private CallBackListener mListener;
	/**
	 * Set by login and read later in onComplete, which copies its app ID into the newly built
	 * login info.
	 */
	private IOAuthLoginInfo mIOAuthLoginInfo;
	
	/**
	 * The listener may be null; every callback checks it, so outcomes are then dropped without
	 * error.
	 */
	public SinaWeiboAuthLoginProxy(Context context, CallBackListener listener) throws NoContextException{
		if (context == null) {
			throw new NoContextException("SinaWeiboAuthLoginProxy:: NoContext Error!");
		}
		mContext = context;
		mListener = listener;
	}
	
	public void login(IOAuthLoginInfo ioAuthLoginInfo) {
		mIOAuthLoginInfo = ioAuthLoginInfo;
		String accessToken = ioAuthLoginInfo.getAccessToken();
		// A null or an empty token both mean no cached session and start the interactive flow; any
		// non-empty token is reused without checking its expiry.
		if (null == accessToken || accessToken.equals("")) {			
			Weibo weibo = Weibo.getInstance(ioAuthLoginInfo.getAppID(), ioAuthLoginInfo.getRedirectURL(), SCOPE);
			weibo.anthorize(mContext, mWeiboAuthListener);
		} else {
			loginFromCache(ioAuthLoginInfo);
		}
	}
	
	private void loginFromCache(IOAuthLoginInfo ioAuthLoginInfo) {
		if (mListener != null) {
			mListener.onSuccess(new SinaWeiboOAuthImpl(ioAuthLoginInfo));
		}
	}
	
    /**
     * Maps each SDK outcome onto the caller's listener; both error kinds pass the error object's
     * hash code as the failure code.
     */
    WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {

		public void onWeiboException(WeiboException e) {
			if (mListener != null) {
				mListener.onFail(e.hashCode(), e.getMessage());
			}
		}

		public void onError(WeiboDialogError e) {
			if (mListener != null) {
				mListener.onFail(e.hashCode(), e.getMessage());
			}
		}

		public void onComplete(Bundle values) {
			// All three keys must be present; if any one is missing, the caller gets code 404 with
			// a fixed message instead of partial login info.
			if (values.containsKey("access_token") &&
				values.containsKey("uid")&&
				values.containsKey("expires_in")
				) {
				String token = values.getString("access_token");
				String uid = values.getString("uid");
				String expires_in = values.getString("expires_in");
				
				// The uid becomes the open ID; the redirect URL of the original login info is not
				// carried over.
				OAuthLoginInfoBuilder builder = new OAuthLoginInfoBuilder(EnumSocialType.Sina);
				builder.setAppID(mIOAuthLoginInfo.getAppID());
				builder.setAccessToken(token);
				builder.setOpenID(uid);
				builder.setExpiresIn(expires_in);
				SinaWeiboOAuthImpl impl = new SinaWeiboOAuthImpl(builder.toOAuthLoginInfo());
				if (mListener != null) {
					mListener.onSuccess(impl);
				}
			} else {
				if (mListener != null) {
					mListener.onFail(404, "新浪微博返回的数据不完整");
				}
			}
		}

		public void onCancel() {
			if (mListener != null) {
				mListener.onCancel();
			}
		}
	};
}
