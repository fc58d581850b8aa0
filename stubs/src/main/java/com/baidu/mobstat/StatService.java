package com.baidu.mobstat;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat.StatService).
 * The real SDK reports page times and click events to Baidu's servers; this one records
 * nothing and sends nothing, so every call returns at once.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Page statistics of a view used as a page (the app's content pages call it with themselves). */
	public static void onResume(View page) {
	}

	public static void onPause(View page) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
