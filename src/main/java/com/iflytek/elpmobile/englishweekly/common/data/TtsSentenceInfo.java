/*
 * Holds one timed sentence read by TTSReader; the voice constants have the same values as
 * SpokeSentenceInfo's.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

/**
 * webTTS生成的句子类
 */
public class TtsSentenceInfo{

	public static final int CHARACTOR_MAN = 1;
	public static final int CHARACTOR_WOMAN = 2;
	public static final int CHARACTOR_NONE = 0;

	public String mText;
	public int charactor; // 音色
	public float startTime;
	public float endTime;	public float duration;

}
