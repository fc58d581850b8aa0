/*
 * Shared base for platform logins: it keeps the info passed in and returns it. User info stays
 * null until a subclass assigns it.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.model;

public abstract class OAuthImpl implements IOAuthImpl {
	protected IOAuthLoginInfo mLoginInfo = null;
	protected IUserInfo mUserInfo = null;

	public OAuthImpl(IOAuthLoginInfo obj){
		mLoginInfo = obj;
	}
	@Override
	public IUserInfo getUserInfo() {
		return mUserInfo;
	}

	@Override
	public IOAuthLoginInfo getLoginInfo(){
		return mLoginInfo;
	}

}
