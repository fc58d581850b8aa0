/*
 * A TextView that always claims focus: isFocused returns true and focus changes reach TextView
 * only when focus is gained, so focus-dependent TextView behaviour such as marquee scrolling keeps
 * running after focus moves away.
 */
package com.iflytek.elpmobile.englishweekly.zxing.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollAlwaysTextView extends TextView {

	public ScrollAlwaysTextView(Context context) {
		// Unlike the other constructors, passes no default style attribute.
		super(context, null);
	}

	public ScrollAlwaysTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public ScrollAlwaysTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused)
			super.onWindowFocusChanged(focused);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
