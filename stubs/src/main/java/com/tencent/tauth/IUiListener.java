package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's result listener (com.tencent.tauth.IUiListener): the
 * outcome of a QQ sign-in.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
