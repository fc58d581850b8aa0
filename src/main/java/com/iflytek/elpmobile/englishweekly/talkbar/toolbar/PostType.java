/*
 * The two kinds of post, each holding the titles shown on success and on failure. The POST titles
 * end with a space.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar;

public enum PostType {
	
	POST("发布成功 ", "发布失败 "),
	REPLY("回复成功", "回复失败");
	
	
	private String successTitle = null;
	private String failureTitle = null;
	
	PostType(String successTitle, String failureTitle) {
		this.successTitle = successTitle;
		this.failureTitle = failureTitle;
	}
	
	public final String getSuccessTitle() {
		return this.successTitle;
	}
	
	public final String getFialureTitle() {
		return this.failureTitle;
	}

}
