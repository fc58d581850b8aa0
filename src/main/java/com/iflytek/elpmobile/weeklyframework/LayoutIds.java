/*
 * Re-exports the media view layout id from the framework R class.
 */
package com.iflytek.elpmobile.weeklyframework;

import com.iflytek.elpmobile.ewframework.R;

/**
 * 框架视图使用的布局 id。
 */
public final class LayoutIds {
	public static final int media_view = R.layout.media_view;
}
