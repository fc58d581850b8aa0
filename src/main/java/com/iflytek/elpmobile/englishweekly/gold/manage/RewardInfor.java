/*
 * Carries one pending reward report as four strings, with no validation or conversion. Numeric
 * values such as scores must be formatted by the caller, and count is stored exactly as given,
 * with no decoding.
 */
package com.iflytek.elpmobile.englishweekly.gold.manage;

/**
 * 一次待上报的奖励(金币/积分)记录
 */
public class RewardInfor {

    private String userid;
    private String type;//RewardType 的名字
    private String scores;//分数或录音时长
    private String count;//加密后的上报序号

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScores() {
        return scores;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
