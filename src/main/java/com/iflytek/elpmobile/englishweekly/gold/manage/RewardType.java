/*
 * Names each reward action and holds the prompt template shown when it pays out. Only sign has a
 * second count and unit pair, and recordtime has an empty template.
 */
package com.iflytek.elpmobile.englishweekly.gold.manage;

public enum RewardType {
    openApp("嘿嘿，又多了%d%s"),
    firstListen("嘿嘿，又多了%d%s"),
    firstSpoken("嘿嘿，又多了%d%s"),
    changeInfo("嘿嘿，又多了%d%s"),
    record("嘿嘿，又多了%d%s"),
    bindPhone("嘿嘿，又多了%d%s"),
    sign("嘿嘿，又多了%d%s，明天再来可以领%d%s哦"),
    recordtime("");

    private String title = "";

    /**
     * One flag per constant, shared across the process; RewardsManage reads it to skip one-time
     * rewards, and resetRewardTypes clears it.
     */
    private boolean isSend = false;

    private RewardType(String title) {
        this.title = title;
    }


    public String getTitle() {
        return this.title;
    }

    public boolean getIsSend() {
        return this.isSend;

    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

}
