/*
 * Shared constants for the third-party app recommendation and download code: the recommendation
 * URL, the Bundle keys and message codes that Apk3rdDownLoadManager sends to Apk3rdActivity,
 * user-facing toast texts, and the Message.what codes Apk3rdDownload posts to its own handler.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd;

/**
 * 常量
 */
public class Apk3rdConst {

	public static final String APK3RD_BASE_URL = "http://app.publisher.example/";

	/**
	 * Format string with two %s slots, for the base address and the app id.
	 */
	public static final String APK3RD_URL = "%s/message/apprecom.php?appid=%s";

	/**
	 * 下载地址key
	 */
	public static final String URL_KEY = "url";
	/**
	 * 下载进度key
	 */
	public static final String PROGRESS_KEY = "progress";
	/**
	 * apk推荐地址
	 */
	public static final String RECOMMEND_URL = APK3RD_BASE_URL
			+ "message/apprecom.php?appid=" + Apk3rdConst.APPID + "";

	/**
	 * 传递进度设置状态常量
	 */
	public static final int REFRESH_PROGRESS = 200;
	/**
	 * Sent when a download ends in any way, telling the activity to reset that row's progress bar.
	 */
	public static final int RESET_STATUS = 201;

	/**
	 * appid
	 */
	public static final int APPID = 1000;

	public static final String NO_SDCARD = "sd卡不可用！";
	public static final String NO_SPACE = "磁盘空间已满！";
	public static final String FAILD_MSG = "%s任务下载失败！";
	public static final int DOWNLAODINT = 3;
	public static final int DOWNLAOD_FAILED = 2;
	public static final int DOWNLAODED = 4;
	public static final int DOWNLAOD_CANCAL = 5;
	public static final int NETWORK_ERROR = 1;
	public static final int FAIL = 400;
}
