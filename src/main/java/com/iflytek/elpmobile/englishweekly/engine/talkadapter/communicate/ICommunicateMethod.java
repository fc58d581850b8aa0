package com.iflytek.elpmobile.englishweekly.engine.talkadapter.communicate;

/**
 * Implemented by both the JS bridge adapter and the listener it forwards to, so the two share one
 * method set.
 */
public interface ICommunicateMethod {

    /**
     * 页面内容大于真实屏幕时，控制滚动条
     * @param enabled
     */
    void setScrollBarEnabled(boolean enabled);

    /**
     * 传递需要合成的文字
     * @param text 需要写入的文字
     */
    void setSynthText(String text);

    /**
     * 传递本地评测分数
     * @param score 分数
     * @param json 评测结果
     */
    void setLocalScore(double score, String json);

    /**
     * 获取本地评测分数
     */
    String getLocalScore();
}
