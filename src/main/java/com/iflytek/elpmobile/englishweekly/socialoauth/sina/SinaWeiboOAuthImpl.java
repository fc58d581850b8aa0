/*
 * Wraps Sina Weibo login info as an OAuthImpl and fetches the signed-in user's profile.
 * pushUserInfo builds a users/show request from the stored access token and open ID and runs it
 * asynchronously. On success it fills the inherited mUserInfo with screen name and avatar URL,
 * then calls the listener's onSuccess with null, so callers read the result from mUserInfo.
 * Construction also builds an Oauth2AccessToken from the token and expiry.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.sina;

import android.util.Log;

import com.iflytek.elpmobile.englishweekly.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.IOAuthLoginInfo;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.OAuthImpl;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.OAuthUserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboOAuthImpl extends OAuthImpl {
	
	private static final String TAG = "SinaWeiboOAuthImpl";
	
	private Oauth2AccessToken oauth2Obj;

	public SinaWeiboOAuthImpl(IOAuthLoginInfo ioAuthLoginInfo) {
		super(ioAuthLoginInfo);
		initOauth2AccessToken();
	}

	@Override
	public EnumSocialType getSocialType() {
		return EnumSocialType.Sina;
	}

	@Override
	public void pushUserInfo(final CallBackListener l) {
		String baseUrl = "https://api.weibo.com/2/users/show.json";
		// For example, token "abc" and uid "123" give show.json?access_token=abc&uid=123; values
		// are inserted without URL encoding.
		String httpUrl = String.format("%s?access_token=%s&uid=%s",
				baseUrl, 
				mLoginInfo.getAccessToken(), 
				mLoginInfo.getOpenID());
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(httpUrl ,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String strResult) {
				JSONObject json = parseJson(strResult);
				if (json != null) {
					String nickName = null;
					String profileImg = null;
					// If screen_name is missing, the throw skips profile_image_url too, leaving
					// both null. User info is still built and success is still reported.
					try {
						nickName = json.getString("screen_name");
						profileImg = json.getString("profile_image_url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mUserInfo = new OAuthUserInfo();
					mUserInfo.setUserName(nickName);
					// The screen name fills both the user name and the nickname.
					mUserInfo.setNickname(nickName);
					mUserInfo.setProfileImg(profileImg);
					
					l.onSuccess(null);
				} 
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "Cannot get sina weibo user info." + content);
				// Failure code -1 with a fixed message; the response content is only logged.
				l.onFail(-1, "网络君不给力~");
			}
			
		});
	}

	@Override
	public void logOut() {
	}

	/**
	 * Returns null instead of throwing when the body is not a valid JSON object.
	 */
	private JSONObject parseJson(String strResult) {
		JSONObject json = null;
		try {
			json = new JSONObject(strResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void initOauth2AccessToken(){
		oauth2Obj = new Oauth2AccessToken(mLoginInfo.getAccessToken(), mLoginInfo.getExpiresIn());
	}
}
