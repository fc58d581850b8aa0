/*
 * Marks a point in an audio track by its time text and a description, and keeps the same time in
 * milliseconds.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;

public class AudioLabelInfo implements Serializable {

	private static final long serialVersionUID = -279327262941947060L;

	public String mTime = "0:00";
	public int mTimeInMils = 0;
	public String mDescription = null;

	public AudioLabelInfo(String time, String description) {
		this.mTime = time;
		this.mDescription = description;
		// The time must have three numeric colon-separated parts, or the split and parse throw;
		// "0:01:30" gives (0+60+30)*1000 = 90000 ms.
		String[] items = time.split(":");
		int hour_seconds = Integer.parseInt(items[0]) * 3600 + Integer.parseInt(items[1]) * 60;
		this.mTimeInMils = (hour_seconds + Integer.parseInt(items[2])) * 1000;
	}

}
