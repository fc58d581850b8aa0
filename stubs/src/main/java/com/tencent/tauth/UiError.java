package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's error value (com.tencent.tauth.UiError).
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
