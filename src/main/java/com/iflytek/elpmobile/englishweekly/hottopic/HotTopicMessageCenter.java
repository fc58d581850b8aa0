/*
 * Message codes read from Message.what in the onMessage switches of HotTopicFootBar and
 * HotTopicMicFootBar; codes handled in the same switch must stay distinct, or the duplicate case
 * labels fail to compile.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

public class HotTopicMessageCenter {

	public static final int MSG_WEB_LOADING_OK = -1;
	public static final int MSG_WEB_LOADING_ERROR = -2;
	public static final int MSG_WEB_RELOAD = -3;
	public static final int MSG_EVAL_SCORE = -4;

	// /////////////////////////// Java call js//////////////////////////
	public static final int MSG_JAVA_CALL_ON_PLAY_BEGIN = 0;
	public static final int MSG_JAVA_CALL_ON_PLAY_STOP = 1;
	public static final int MSG_JAVA_CALL_ON_PLAY_PAUSE = 2;
	public static final int MSG_JAVA_CALL_ON_PLAY_CONTINUE = 3;
	public static final int MSG_JAVA_CALL_ON_PLAY_PROGRESS = 4;

	// /////////////////////////// Java call js End//////////////////////////

	// 录音按钮被按下 (录音开始)
	public static final int MSG_RECORD_START = 11;

	public static final int MSG_RECORD_END = 12;

	public static final int MSG_RECORD_CANCEL = 13;

	public static final int MSG_RECORD_SOUND_VOL = 14;

	// 重录一次
	public static final int MSG_RECORD_AGAIN = 15;

	/**
	 * Carries the recording's path as a String in obj; MSG_RECORD_SOUND_VOL carries an Integer
	 * volume.
	 */
	public static final int MSG_HAS_RECORD = 16;

	public static final int MSG_EVAL_ERROR = 17;

	public static final int MSG_AUTO_END_EVAL = 18;

}
