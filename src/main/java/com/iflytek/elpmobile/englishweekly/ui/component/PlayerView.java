/*
 * Empty LinearLayout subclass with only the XML-inflation constructor, adding no behaviour of its
 * own.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PlayerView extends LinearLayout {

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
