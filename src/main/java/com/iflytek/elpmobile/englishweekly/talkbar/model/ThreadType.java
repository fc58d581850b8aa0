package com.iflytek.elpmobile.englishweekly.talkbar.model;

/**
 * Thread查询类型
 * 
 */
public enum ThreadType {
	
	/**
	 * 我的发帖
	 */
	MY_RELEASE,
	
	/**
	 * 我的回帖
	 */
	MY_REPLY,
	
	/**
	 * 我被回的帖
	 */
	MY_REPLYBE,
	
	/**
	 * 默认
	 */
	DEFAULT;

}
