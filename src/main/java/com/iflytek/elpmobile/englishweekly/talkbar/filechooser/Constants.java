/*
 * Activity request and result codes for the file chooser, held as static int fields.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.filechooser;

/**
 * 常量
 */
public class Constants {

	/**
	 * Activity请求码
	 */
	public static int MAIN_REQUEST_CODE = 1001;
	public static int IMAGES_DIRS_REQUEST_CODE = 1002;
	public static int IMAGES_RESULT_CODE = 1003;
}
