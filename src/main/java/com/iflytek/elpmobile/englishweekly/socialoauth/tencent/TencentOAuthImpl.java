/*
 * Wraps QQ login info as an OAuthImpl and loads the user's profile from the get_user_info
 * endpoint. pushUserInfo sends token, app ID and open ID asynchronously. A ret of 0 fills the
 * inherited mUserInfo with nickname and avatar URL and reports success with a null payload. Any
 * other ret is forwarded to the listener together with the server's msg.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.tencent;

import com.iflytek.elpmobile.englishweekly.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.IOAuthLoginInfo;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.OAuthImpl;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.OAuthUserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class TencentOAuthImpl extends OAuthImpl {
	
	public TencentOAuthImpl(IOAuthLoginInfo loginInfo) {
		super(loginInfo);
	}

	@Override
	public EnumSocialType getSocialType() {
		return EnumSocialType.Tencent;
	}

	@Override
	public void pushUserInfo(final CallBackListener l) {		
		// For example, token "t", app ID "1" and open ID "o" yield
		// get_user_info?access_token=t&oauth_consumer_key=1&openid=o, without URL encoding.
		String url = "https://graph.qq.com/user/get_user_info?";
		url += "access_token=";
		url += mLoginInfo.getAccessToken();
		url += "&oauth_consumer_key=";
		url += mLoginInfo.getAppID();
		url += "&openid=";
		url += mLoginInfo.getOpenID();
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				if (null == response) {
					l.onFail(0, "return null");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						
						// A missing or non-integer ret is reported as -1 and stops here.
						int ret = 0;
						try {							
							ret = jsonObj.getInt("ret");
						} catch (Exception e) {
							e.printStackTrace();
							l.onFail(-1, "response parse error");
							return;
						}
						if (ret == 0) {
							String nickName = jsonObj.getString("nickname");
							// If either key is missing, the throw reaches the outer catch, which
							// reports -1 before any user info is built.
							String profileImg = jsonObj.getString("figureurl_qq_2");
							
							mUserInfo = new OAuthUserInfo();
							mUserInfo.setUserName(nickName);
							mUserInfo.setNickname(nickName);
							mUserInfo.setProfileImg(profileImg);
							
							l.onSuccess(null);
						} else {
							String msg = jsonObj.getString("msg");
							l.onFail(ret, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						l.onFail(-1, "response parse error");
						return;
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A network failure gives -1 with a fixed message; the response content is
				// ignored.
				l.onFail(-1, "网络君不给力~");
			}
		});
	}

	@Override
	public void logOut() {
	}
}
