/*
 * A ScrollView that passes each scroll change to one registered listener as the new and previous
 * top offsets. With no listener set, it scrolls as a plain ScrollView.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private ScrollListener scrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(ScrollListener l) {
		this.scrollListener = l;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScroll(t, oldt);
		}
	}
}
