package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize): result codes handed to
 * SnsPostListener.onComplete.
 */
public class StatusCode {
	public static final int ST_CODE_SUCCESSED = 200;
	/** Nothing to share: no text and no link. */
	public static final int ST_CODE_ERROR = 40000;
}
