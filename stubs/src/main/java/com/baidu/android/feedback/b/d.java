package com.baidu.android.feedback.b;

/**
 * Stand-in for the Baidu feedback SDK's request addresses (com.baidu.android.feedback.b.d). Each
 * address carries the request's timestamp, the same one b.a puts in the form. The host is a
 * name under the feedback service's domain; the local server stand-in answers it.
 */
class d {

	private static final String HOST = "http://feedback.baidu.com/feedback/";

	/** 同步统计信息 */
	static String a(long timestamp) {
		return HOST + "sync?timestamp=" + timestamp;
	}

	/** 请求反馈列表 */
	static String b(long timestamp) {
		return HOST + "list?timestamp=" + timestamp;
	}

	/** 发送反馈信息 */
	static String c(long timestamp) {
		return HOST + "send?timestamp=" + timestamp;
	}
}
