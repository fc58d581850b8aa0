/*
 * Re-exports the ids of the media bar's icon, title, time and progress views from the framework R
 * class.
 */
package com.iflytek.elpmobile.weeklyframework;

import com.iflytek.elpmobile.ewframework.R;

/**
 * 框架视图使用的控件 id。
 */
public final class ViewIds {
	public static final int media_icon = R.id.media_icon;
	public static final int media_title = R.id.media_title;
	public static final int media_time = R.id.media_time;
	public static final int media_progress = R.id.media_progress;
}
