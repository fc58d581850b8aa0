/*
 * Re-exports drawable resource ids of the framework R class as plain static constants.
 */
package com.iflytek.elpmobile.weeklyframework;

import com.iflytek.elpmobile.ewframework.R;

/**
 * 框架视图使用的图片 id。
 */
public final class DrawableIds {
	public static final int ic_record = R.drawable.ic_record;
	public static final int ic_play = R.drawable.ic_play;
	public static final int ic_timer = R.drawable.ic_timer;
}
