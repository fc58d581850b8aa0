/*
 * Formats the current time, reformats server timestamps, and compares dates and times. It always
 * uses Locale.US, so digits and month names do not depend on the device locale. Every call builds
 * its own SimpleDateFormat, so no formatter instance is shared between calls or threads.
 */
package com.iflytek.elpmobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类名称：TimeFormatter
 * 类描述：时间格式化与比较。服务端的时间（createtime/modifytime）为 yyyy-MM-dd HH:mm:ss。
 */
public final class TimeFormatter {

	public enum DateFormater {
		/** 日期 */
		DD("yyyy-MM-dd"),
		/** 日期与时间，按文本排序即按时间排序 */
		SS("yyyy-MM-dd HH:mm:ss");

		private final String value;

		private DateFormater(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private TimeFormatter() {
	}

	/**
	 * 当前时间按pattern格式化
	 */
	public static String getCurrentDateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * Reformats a server time (DateFormater.SS) with pattern; the text is returned unchanged when
	 * it is not in that form.
	 */
	public static String getDateFormat(String pattern, String time) {
		try {
			Date date = new SimpleDateFormat(DateFormater.SS.getValue(), Locale.US).parse(time);
			return new SimpleDateFormat(pattern, Locale.US).format(date);
		} catch (Exception e) {
			// Any parse failure, including a null time, returns the input exactly as given.
			return time;
		}
	}

	/**
	 * True when the date (month 1..12) is after today.
	 */
	public static boolean checkBeyondToday(int year, int month, int day) {
		Calendar today = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		// clear zeroes every field, so the date sits at midnight. Calling set alone would keep the
		// current time of day and skew the comparison.
		date.clear();
		date.set(year, month - 1, day);
		// today is truncated to midnight as well. A date equal to today is therefore not after it
		// and gives false, while tomorrow gives true.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return date.after(today);
	}

	/**
	 * The current time: type 0 gives DateFormater.DD, any other type DateFormater.SS.
	 */
	public static String nowTime(int type) {
		return getCurrentDateFormat(type == 0 ? DateFormater.DD.getValue() : DateFormater.SS.getValue());
	}

	/**
	 * Milliseconds from newTime to oldTime (both DateFormater.SS): 0 when equal, negative when
	 * oldTime is older. Throws ParseException when either is not in that form.
	 */
	public static long timeCompare(String oldTime, String newTime) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DateFormater.SS.getValue(), Locale.US);
		// Example: oldTime 10:00:00 and newTime 10:00:01 on the same day give -1000.
		return format.parse(oldTime).getTime() - format.parse(newTime).getTime();
	}
}
