/*
 * Pairs each kind of post action with the success and failure title strings shown for it, fixed
 * per constant at construction.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model;

public enum PostType {
    POST("发布成功 ", "发布失败 "), REPLY("回复成功", "回复失败");
    private String successTitle = null;
    private String failureTitle = null;

    private PostType(String success, String failure) {
        successTitle = success;
        failureTitle = failure;
    }

    public String getSuccessTitle() {
        return successTitle;
    }

    public String getFialureTitle() {
        return failureTitle;
    }
}
