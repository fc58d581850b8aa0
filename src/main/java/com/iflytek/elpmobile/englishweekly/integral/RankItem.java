/*
 * Holds one parsed rank row as four strings, filled by RankInfo.getRankList. The row's place is
 * not stored, so its rank comes from its position in the list, as MyIntegralRankAdapter does.
 */
package com.iflytek.elpmobile.englishweekly.integral;

/**
 * 排行列表中的一行：用户、头像、昵称和该类排行的数值。
 */
public class RankItem {

	private String userId;
	private String userHead;
	private String userName;
	private String score;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
