/*
 * Describes one sentence of an oral resource: its text, the time span it covers and which voice
 * speaks it.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;

/**
 * 口语句子信息类
 */
public class SpokeSentenceInfo implements Serializable{

	private static final long serialVersionUID = -6952649102694591559L;
	
	/**
	 * Voice codes; TTSReader assigns these from the [W:] and [M:] text prefixes.
	 */
	public final static int CHARACTOR_MAN = 1;
	public final static int CHARACTOR_WOMAN = 2;
	public final static int CHARACTOR_NONE = 0;
	
	public String questionId = ""; // 对应的题目id;
	public String sentenceId = null;//句子id
	public int charactor;//音色
	public String content; // 对应题目的内容
	public float startTime; // 开始时间
	public float endTime; // 结束时间
}
