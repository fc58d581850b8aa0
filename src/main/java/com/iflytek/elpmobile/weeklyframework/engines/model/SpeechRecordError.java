/*
 * Wraps an evaluation error code and its description, and supplies a description from a small
 * table when none is given. Both the engine's SpeechError and the app's own codes go through the
 * same path.
 */
package com.iflytek.elpmobile.weeklyframework.engines.model;

import android.text.TextUtils;

import com.iflytek.cloud.speech.SpeechError;

/**
 * 评测错误：错误码和描述。引擎的错误码原样保留（调用方据此判断 10111 引擎未登录、20001 网络不可用），
 * 应用自己的错误码（1001 没有评测结果）同样放在这里。
 */
public class SpeechRecordError {

	private int mErrorCode = 0;
	private String mErrorDesc = "";

	private SpeechRecordError(int code, String desc) {
		mErrorCode = code;
		mErrorDesc = desc;
	}

	public static SpeechRecordError analyseError(SpeechError error) {
		return analyseError(error.getErrorCode(), error.getErrorDescription());
	}

	/**
	 * 描述为空时按错误码给出描述。
	 */
	public static SpeechRecordError analyseError(int code, String desc) {
		// TextUtils.isEmpty treats null and "" alike, so analyseAppError always gets a table
		// description. An unknown code 5 gives "评测出错(5)".
		if (TextUtils.isEmpty(desc)) {
			switch (code) {
			case 1001:
				desc = "没有评测结果";
				break;
			case 10111:
				desc = "评测引擎未初始化";
				break;
			case 20001:
				desc = "网络连接不可用";
				break;
			default:
				desc = "评测出错(" + code + ")";
				break;
			}
		}
		return new SpeechRecordError(code, desc);
	}

	public static SpeechRecordError analyseAppError(int code) {
		return analyseError(code, "");
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDesc() {
		return mErrorDesc;
	}
}
