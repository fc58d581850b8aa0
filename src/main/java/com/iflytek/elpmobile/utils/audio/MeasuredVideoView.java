/*
 * A VideoView subclass that only passes the layout-inflation constructor through and adds no
 * behavior.
 */
package com.iflytek.elpmobile.utils.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 类名称：MeasuredVideoView
 * 类描述：布局中使用的VideoView
 */
public class MeasuredVideoView extends VideoView {

	public MeasuredVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
