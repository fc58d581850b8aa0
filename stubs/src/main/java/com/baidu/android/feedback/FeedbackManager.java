package com.baidu.android.feedback;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Baidu feedback SDK's entry point (com.baidu.android.feedback.FeedbackManager).
 * It hands the api key and user details to the SDK's request manager (b.a) and opens the
 * stand-in feedback screen, which sends through that manager to the feedback host.
 */
public class FeedbackManager {

	private static FeedbackManager sInstance;

	private final Context context;

	private FeedbackManager(Context context) {
		this.context = context;
	}

	public static synchronized FeedbackManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FeedbackManager(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	public void register(String apiKey) {
		com.baidu.android.feedback.b.a.a(context).a(apiKey);
	}

	/** 用户名和联系方式随每条反馈一起发出 */
	public void setUserInfo(String name, String contact) {
		com.baidu.android.feedback.c.c.a(context, name, contact);
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(context, FeedbackActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
