package com.iflytek.elpmobile.englishweekly.utils;

import com.iflytek.elpmobile.utils.TimeFormatter;

/**
 * Second name for TimeFormatter's date formatting, so both read server times the same way.
 */
public class DateFormateUtil {

	public enum DateFormater {
		DD(TimeFormatter.DateFormater.DD.getValue());

		private final String value;

		DateFormater(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * The time text (as the server writes it) in the given pattern.
	 */
	public static String formatDate(String pattern, String time) {
		return TimeFormatter.getDateFormat(pattern, time);
	}
}
