package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 帖子时间工具类
*         通过时间计算帖子发布等时间
 * 
 */
public class ThreadTimerUtils
{

	//刚刚
	private static final String JUST_NOW = "刚刚";
	//一小时前
	private static final String ONE_HOUR_AGO = "1小时前";
	//六小时前
	private static final String SIX_HOUR_AGO = "6小时前";
	//十二小时前
	private static final String TWELEVE_HOUR_AGO = "12小时前";
	//什么分钟前
	private static final String WHAT_MIN_AGO = "分钟前";
	//什么小时前
	private static final String WHAT_HOUR_AGO = "小时前";
	//第二个一小时
	private static final long TWO_HOUR = 2L * 60L * 60L;
	//第一个一小时
	private static final long ONE_HOUR = 1L * 60L * 60L;
	//6小时
	private static final long SIX_HOUR = 7L * 60L * 60L;
	//12小时
	private static final long TWELEVE_HOUR = 13L * 60L * 60L;
	// 一分钟
	private static final long ONE_MIN = 60L;
	// 一天
	private static final long ONE_DAY = 24L * 60L * 60L;

	/**
	 * 获得帖子时间显示
	 * 
	 * @param releaseTime 帖子时间戳
	 * @return String 格式化后的显示时间
	 */
	public static String getTime(long releaseTime) {
		// releaseTime is in seconds. SIX_HOUR is really 7h and TWELEVE_HOUR 13h, so a 5h age shows
		// "6小时前", 10h shows "12小时前", and 13h or more, or a future time, shows the date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(new Date(releaseTime * 1000));
		long ctime = System.currentTimeMillis();//当前时间毫秒
		long cuse = (ctime - releaseTime * 1000) / 1000;//时间距离秒
		if (cuse >= 0) {
			if (cuse < ONE_HOUR) {
				time = JUST_NOW;
			} else if (cuse < TWO_HOUR) {
				time = ONE_HOUR_AGO;
			} else if (cuse < SIX_HOUR) {
				time = SIX_HOUR_AGO;
			} else if (cuse < TWELEVE_HOUR) {
				time = TWELEVE_HOUR_AGO;
			}
		}
		return time;
	}

	/**
	 * 获得帖子回复时间显示
	 * 
	 * @param currentTime 当前时间
	 * @param releaseTime 帖子回复时间戳
	 * @return String 格式化后的显示时间
	 */
	public static String getTime(long currentTime,long releaseTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(new Date(1000 * releaseTime));
		// Both arguments are in seconds. 1500s gives "25分钟前", anything from 30 to 60 minutes is
		// fixed at "30分钟前", 7300s gives "2小时前", and a day or more, or a negative gap, shows the
		// date.
		long cuse = currentTime - releaseTime;//时间距离秒
		if (cuse >= 0) {
			try {
				if (cuse < ONE_MIN) {
					time = JUST_NOW;
				} else if (cuse < ONE_MIN * 30) {
					time = cuse / ONE_MIN + WHAT_MIN_AGO;
				} else if (cuse < ONE_HOUR) {
					time = "30" + WHAT_MIN_AGO;
				} else if (cuse < ONE_DAY) {
					time = cuse / ONE_HOUR + WHAT_HOUR_AGO;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * @param currentTime 当前时间
	 * @param releaseTime 发布时间
	 * @param updateTime 更新时间
	 * @return String 时间描述
	 */
	public static String getTime(long currentTime,long releaseTime,long updateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Age is measured from updateTime; "更新" is added only within the first minute, and only
		// when the update is later than the release.
		String time = sdf.format(new Date(1000 * updateTime));
		long cuse = currentTime - updateTime;//时间距离秒
		if (cuse >= 0) {
			try {
				if (cuse < ONE_MIN) {
					if (updateTime > releaseTime) {
						time = JUST_NOW + "更新";
					} else {
						time = JUST_NOW;
					}

				} else if (cuse < ONE_MIN * 30) {
					time = cuse / ONE_MIN + WHAT_MIN_AGO;
				} else if (cuse < ONE_HOUR) {
					time = "30" + WHAT_MIN_AGO;
				} else if (cuse < ONE_DAY) {
					time = cuse / ONE_HOUR + WHAT_HOUR_AGO;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return time;
	}
}
