/*
 * Integer constants shared by the result parsers. They cover the event kinds an engine callback
 * reports in its eEventID, single-bit flags for per-phone reading errors, and a further set of
 * ISE_RESULT bit values.
 */
package com.iflytek.elpmobile.weeklyframework.engines.model;

public class EvalCallbackType {
    public final static int PROGRESS = 0x1;
    public final static int ERROR = 0x3;
    public final static int NULL = 0x0;
    public final static int SCORE = 0x4;
    public final static int STATE = 0x2;
    public final static int WARNING = 0x5;
    public final static int ENDPOINT = 0x6;
    public final static int TRACKINFO = 0x7;
    public final static int SLIGHT_WARNING = 0xC;
    public final static int EVALINFO = 0x8;
    public final static int RM_SCORE = 0x9;
    public final static int RM_ACC_SCORE = 0xA;
    public final static int RM_FLU_SCORE = 0xB;
    public final static int RETELING = 0xE;

    /// 单词读错提示
    public final static int ErrorVowel = 0x1;
    /// 音调错误
    public final static int ErrorTone = 0x4;
    /**
     * Each Error flag is a distinct bit, so one ErrorCode can hold several at once.
     * SEResultParserCn builds phone codes from these same bit values (0x1 to 0x20) and ORs them up
     * to syllables and words.
     */
    public final static int ErrorConsonant = 0x2;
    public final static int ErrorLongStop = 0x8;
    public final static int ErrorShortStop = 0x10;
    public final static int ErrorMiss = 0x20;

    /**
     * The shifted values are also single bits, so they can be combined and tested with &. For
     * example 4 << 3 is 32, 4 << 2 is 16, 4 << 1 is 8, 4 << 0 is 4, 1 << 6 is 64 and 1 << 15 is
     * 32768.
     */
    public final static int ISE_RESULT_NO_ERR = 0;
    public final static int ISE_RESULT_PHONE = 1;
    public final static int ISE_RESULT_TONE = 2;
    public final static int ISE_RESULT_INSERT = 4 << 3;
    public final static int ISE_RESULT_MISS = 4 << 2;
    public final static int ISE_RESULT_BACK = 1 << 6;
    public final static int ISE_RESULT_ERR = 1 << 15;
    public final static int ISE_RESULT_SHORT_STOP = 4 << 1;
    public final static int ISE_RESULT_LONG_STOP = 4 << 0;

}
