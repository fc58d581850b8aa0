/*
 * Serializable base shared by every resource kind. It holds a questionType code from the constants
 * below, ids for the resource, its paper and its branch, catalogue metadata, and default file
 * names that subclasses may change.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;

public class BaseResourceInfo implements Serializable {
	private static final long serialVersionUID = -3597851332734945833L;
	
	/**
	 * The codes are not a continuous range: 0 to 2, several values in the thousands, and -1 for
	 * other.
	 */
	public static final int Q_TYPE_LISTEN = 0;
	public static final int Q_TYPE_ORAL = 1;
	public static final int Q_TYPE_SIMEXAM = 2;
	public static final int Q_TYPE_HOTTOPIC = 3000;
	public static final int Q_TYPE_ANSWER = 4000;	
	public static final int Q_TYPE_COMPOSITION = 7000;
	public static final int Q_TYPE_VIDEO = 8000;
	public static final int Q_TYPE_WORD = 9000;
	public static final int Q_TYPE_TRANSLATION = 11000;
	public static final int Q_TYPE_BOOK = 10001;
	public static final int Q_TYPE_IMGGALLRY = 12000;
	
	
	public static final int Q_TYPE_OTHER = -1;
	
	public int questionType;
	public String mResId;
	public String mPaperId;
	public String mBranchId;//分支机构id	
	public String mResName;//资源的名称
	public String mArea;
	public String mPress;
	public String mGrade;
	public String mPaperVersion;//试卷的版本
	public String mCreateTime;//create时间
	public String mModifyTime;//修改时间
	public String mUrlPrefix;//url前缀
	public String mAddName;
	/**
	 * The size text starts as "0k", not null.
	 */
	public String mMp3Size = "0k";
	
	/**
	 * These file names are instance fields rather than constants, so a subclass constructor can
	 * replace one, as the hot topic type does for the TTS name.
	 */
	public String MP3_FILE_NAME = "question.mp3";// 音频
	public String TTS_FILE_NAME = "question.txt";// TTS文本
	public String PAPER_ZIP_NAME = "paper.zip";// 试卷
	public String RECORD_TMP_NAME = "myrecord.tmp";//录音文件
}
