package com.weibo.sdk.android;

/**
 * Stand-in for the old Sina Weibo SDK's token holder (com.weibo.sdk.android.Oauth2AccessToken):
 * an access token and its lifetime in seconds.
 */
public class Oauth2AccessToken {

	private final String token;
	private final String expiresIn;

	/**
	 * Both values are only stored here, while the SDK's token also exposes them, for example
	 * through getToken().
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresIn = expiresIn;
	}
}
