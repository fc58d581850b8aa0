/*
 * Thin wrapper around UserGuidePopupWindow: create builds the window for a type through the
 * private constructor, and showAtLocation passes its arguments straight through to that window.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.content.Context;
import android.view.View;

import com.iflytek.elpmobile.englishweekly.ui.component.UserGuidePopupWindow;

/**
 * First-use tip shown over a screen. The type numbers are those of UserGuidePopupWindow (0 is the
 * listening guide); tapping the tip closes it.
 */
public class TipPopup {

	private final UserGuidePopupWindow mWindow;

	private TipPopup(UserGuidePopupWindow window) {
		mWindow = window;
	}

	public static TipPopup create(Context context, int type) {
		return new TipPopup(UserGuidePopupWindow.create(context, type));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mWindow.showAtLocation(parent, gravity, x, y);
	}
}
