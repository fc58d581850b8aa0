/*
 * Serializable record of one dialog test sentence: its ids, text, speaking role, time span and
 * evaluation score.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;

public class DialogTestInfo implements Serializable{

	private static final long serialVersionUID = -1054718238464610364L;
	public static final int CHARACTOR_NONE = 0;
	public static final int CHARACTOR_MAN = 1;
	public static final int CHARACTOR_WOMAN = 2;
	
	public String questionId = "";//题目序号
	public String sentenceId = "0";
	public String content = "";//文本内容	
	/**
	 * Holds one of the CHARACTOR_ codes; the int default of 0 equals CHARACTOR_NONE.
	 */
	public int charactor;//角色
	public float startTime;//开始时间
	public float endTime;//结束
	public double evalScore = 0.0;//评分
}
