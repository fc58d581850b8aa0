/*
 * Plain holder for one leaderboard entry. Each getter returns exactly what its setter stored, with
 * no conversion or defaults, so an unset field reads as null. Unlike RankItem, it carries the rank
 * itself, which callers set rather than derive from list position.
 */
package com.iflytek.elpmobile.englishweekly.integral;

/**
 * 排行榜中一个用户的排名信息
 */
public class RankInfor {

    private String rank;//名次, 直接显示在 TextView 上, 所以是字符串
    private String rankScore;//积分/金币/天数/时长
    private String headUrl;//头像地址
    private String name;//昵称
    private String userId;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRankScore() {
        return rankScore;
    }

    public void setRankScore(String rankScore) {
        this.rankScore = rankScore;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
