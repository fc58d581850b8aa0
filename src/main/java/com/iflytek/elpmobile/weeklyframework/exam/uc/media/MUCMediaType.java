/*
 * Maps each view mode to a title prefix and an icon drawable id; MUCMediaView applies the icon
 * when it switches mode.
 */
package com.iflytek.elpmobile.weeklyframework.exam.uc.media;

public enum MUCMediaType {
    RECORD("开始录音：", com.iflytek.elpmobile.weeklyframework.DrawableIds.ic_record),
    PLAY("播放音频：", com.iflytek.elpmobile.weeklyframework.DrawableIds.ic_play),
    TIMER("准备时间：", com.iflytek.elpmobile.weeklyframework.DrawableIds.ic_timer),
    /**
     * Shares RECORD's title and icon, and is the mode recordings run in.
     */
    EVAL("开始录音：", com.iflytek.elpmobile.weeklyframework.DrawableIds.ic_record);

    private String title = "";
    private int drawable = 0;

    private MUCMediaType(String title, int drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }

}
