/*
 * Carries one spoken-exercise sentence with the same text, voice and timing fields as
 * SpokeSentenceInfo, plus a recorded flag and the resultScore and sndId slots.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;

import java.io.Serializable;

public class SpokeExerciseInfo implements Serializable{
	private static final long serialVersionUID = -3010714789964777276L;
	public String questionId = ""; // 对应的题目id;
	public String sentenceId = null;//句子id
	public int charactor;//音色
	public String content; // 对应题目的内容
	public float startTime; // 开始时间
	public float endTime; // 结束时间
	public boolean hasRecord = false;

	public SEResultParserEn.ResultScore resultScore = null;
	public String sndId = null;	
}
