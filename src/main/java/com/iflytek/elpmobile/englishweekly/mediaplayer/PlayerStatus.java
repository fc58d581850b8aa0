/*
 * A display snapshot of the player. The constructor stores the state and millisecond times,
 * formats both times as m:ss text, and derives an integer percentage of progress.
 */
package com.iflytek.elpmobile.englishweekly.mediaplayer;

public class PlayerStatus {

	public PLAYER_STATE mPlayerStatus; //播放器状态
	public int mCurrentMils  = 0;  //当前时间
	public int mTotalMils = 0;	//总时长
	public String mCurrentTime = "0:00";
	public String mTotalTime = "0:00";
	public int mProgress;  	//进度
	

	public PlayerStatus(PLAYER_STATE status, final int currentMils,
			final int totalMils) {
		mPlayerStatus = status;
		mCurrentMils = currentMils;
		mTotalMils = totalMils;
		mCurrentTime = getTimeFromMils(currentMils);
		mTotalTime = getTimeFromMils(totalMils);
		// A zero total, such as an unloaded track, yields 0 progress instead of a division by
		// zero.
		if (totalMils == 0) {
			mProgress = 0;
		} else {
			// Multiplying before dividing keeps integer precision. For example, 45000 of 180000 ms
			// gives 4500000 / 180000 = 25.
			mProgress = currentMils * 100 / totalMils;
		}

	}

	/**
	 * Formats milliseconds as m:ss.
	 */
	public static String getTimeFromMils(int mils) {
		// Zero and negative inputs both display as 0:00.
		if (mils <= 0) {
			return "0:00";
		}
		// For example, 125000 ms gives minute 125 / 60 = 2 and second 125 % 60 = 5, padded to
		// "2:05". Minutes are not padded or capped, so 3600000 ms gives "60:00".
		int minute = mils / 1000 / 60;
		int second = mils / 1000 % 60;
		String str_minute = String.valueOf(minute);
		String str_second = second >= 10 ? String.valueOf(second) : "0"
				+ String.valueOf(second);
		return str_minute + ":" + str_second;
	}

	public enum PLAYER_STATE {
		PLAY,
		PAUSE,
		STOP
	}

}
