/*
 * Shared constants for the integral rank screens. They hold colour ints parsed once when the class
 * loads, tab titles and unit names, printf-style templates for reward messages, and the hour
 * length and time patterns used to show durations.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import android.graphics.Color;

public class IntegralConstants {
	
	/**
	 * Color.parseColor turns each hex string into a packed ARGB int during class initialization.
	 */
	public static final int SOCRE_COLOR = Color.parseColor("#ff505d");
	public static final int COIN_COLOR = Color.parseColor("#ffd04a");
	public static final int TIMES_COLOR = Color.parseColor("#42cfff");
	public static final int HOUR_COLOR = Color.parseColor("#12eac3");
	public static final int INTEGRAL_PAGE_COLOR = Color.parseColor("#42454A");
	
	public static final boolean	TIMELY_REFRESH = true ;
	
	public static final String SCORE_TITLE = "\u6211\u7684\u79ef\u5206";
	public static final String GOLD_TITLE = "\u6211\u7684\u91d1\u5e01";
	public static final String RECORD_TIMES_TITLE = "\u6211\u7684\u5f55\u97f3\u65f6\u957f";
	public static final String USE_DAYS_TITLE = "\u6211\u7684\u4f7f\u7528\u5929\u6570";
	
	public static final int MAX_SIGN_ACORE = 30;
	/**
	 * Formats four values in this order: an int amount, a unit string, a second int amount and a
	 * second unit string; the units can be CREDITS_TYPE or GOLD_TYPE.
	 */
	public static final String	SIGN_MSG = "\u563f\u563f\uff0c\u53c8\u591a\u4e86%d%s\uff0c\u660e\u5929\u518d\u6765\u53ef\u4ee5\u9886%d%s\u54e6";
	
	/**
	 * Each single-reward template below takes just an int amount followed by a unit string.
	 */
	public static final String OPEN_APP_MSG = "\u563f\u563f\uff0c\u53c8\u591a\u4e86%d%s";
	
	public static final String CHANGE_INFOR_MSG = "\u563f\u563f\uff0c\u53c8\u591a\u4e86%d%s";
	
	public static final String BIND_PHONE_MSG = "\u563f\u563f\uff0c\u53c8\u591a\u4e86%d%s";
	
	public static final String FIRST_LISTEN_MSG = "\u563f\u563f\uff0c\u53c8\u591a\u4e86%d%s";
	
	public static final String FIRST_SPOKEN_MSG = "\u563f\u563f\uff0c\u53c8\u591a\u4e86%d%s";
	
	public static final String RECORD_MSG = "\u563f\u563f\uff0c\u53c8\u591a\u4e86%d%s";
	
	public static final String RECORD_TIME_MSG = "";
	
	public static final String CREDITS_TYPE = "\u79ef\u5206";
	public static final String GOLD_TYPE = "\u91d1\u5e01";
	
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, computed in int arithmetic well inside int range and then
	 * widened to long.
	 */
	public static final long HOURE_MILLISECOND = 60 * 60 * 1000;
	/**
	 * SimpleDateFormat-style patterns: minutes and seconds, or 24-hour hours, minutes and seconds.
	 */
	public static final String NO_HOURE_FORMAT = "mm:ss";
	public static final String HAS_HOURE_FORMAT = "HH:mm:ss";
	
}
