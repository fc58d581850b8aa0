/*
 * Callbacks for a user request's loading, success, failure, network error or cancellation.
 */
package com.iflytek.elpmobile.englishweekly.user.usermanager.controller;

public interface IUserRequestListener
{
	void onLoading();
	
	void onSuccess(String str);
	
	void onFailed(String reason);
	
	void onNetError(String reason);
	
	void onCancel();
}
