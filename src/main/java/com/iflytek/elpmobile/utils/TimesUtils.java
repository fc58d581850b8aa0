/*
 * Turns millisecond durations into zero-padded clock strings and progress percentages. Each field
 * getter isolates one unit by division and modulo, then pads it through formatTimeStr.
 * timeToString omits the hour field below one hour, while timeToHString always keeps it. The
 * elapsed-time helpers hand whole seconds to Android's DateUtils.
 */
package com.iflytek.elpmobile.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;

public class TimesUtils {

	private final static long HOURE_MILLISECOND = 1000 * 60 * 60;

	private final static long HOURE_BASE = 1000 * 60 * 60;//小时基本时间

	private final static long MINUTE_BASE = 1000 * 60;//分钟基本时间

	private final static long SECOND_BASE = 1000;//秒基本时间

	private final static String HAS_HOURE = "%s:%s:%s";

	private final static String NO_HOURE = "%s:%s";

	private final static String format = "%02d";

	public static int getProgress(long current, long allMills) {
		int percent = 0;
		if (current >= allMills) {
			percent = 100;
		} else {
			// Casting truncates, so current 1 of allMills 3 gives 33.33 and then 33.
			double pro = current*100.0/allMills;
			percent = (int) (pro);
		}
		return percent;
	}

    public static String getDateFormat(long millis, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(millis);
    }

	public static String getHoures(long total) {
		// Hours never wrap at 24: 90,000,000 ms gives 25.
		int houre = (int) (total / HOURE_BASE);
		return formatTimeStr(houre);
	}

	public static String getMinutes(long total) {
		// Modulo strips whole hours first, so 3,725,000 ms leaves 125,000 and yields minute 2.
		int minute = (int) (total % HOURE_BASE / MINUTE_BASE);
		return formatTimeStr(minute);
	}

	public static String getSeconds(long total) {
		int second = (int) (total % MINUTE_BASE / SECOND_BASE);
		return formatTimeStr(second);
	}

	public static String timeToHString(long total) {
		return String.format(HAS_HOURE, getHoures(total), getMinutes(total), getSeconds(total));
	}

	public static String timeToString(long total) {
		if (hasHoures(total)) {
			return String.format(HAS_HOURE, getHoures(total), getMinutes(total), getSeconds(total));
		}else{
			return String.format(NO_HOURE, getMinutes(total), getSeconds(total));
		}
	}

	public static boolean hasHoures(long total) {
		return total >= HOURE_MILLISECOND;
	}

	private static String formatTimeStr(int time) {
		return String.format(format, time);
	}

	/**
	 * 始终显示 {时:分:秒} 三段时间
	 * */
	public static String getHElapsedTime(long millis) {
		String time = getElapsedTime(millis);
		// A five-character result is the minutes-and-seconds form, so "00:" supplies the missing
		// hour field.
		if (time.length() == 5) {
			time = String.format("00:%s", time);
		}
		return time;
	}

	/**
	 * 当对应时间对应位为0的话，不展示,没有时显示{分:秒},如果刚好是有时的话的，则显示{时:分:秒}
	 * */
	public static String getElapsedTime(long millis) {
		// Integer division drops leftover milliseconds, so 1,999 ms becomes 1 second.
		long seconds = millis / 1000;
		return DateUtils.formatElapsedTime(seconds);
	}
}
