/*
 * Static helpers that ask the system InputMethodManager to show the keyboard for one view or to
 * hide it for an activity's window.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示/隐藏
 */
public class SoftInputUtil
{
	/**
	 * 为指定输入框弹出软键盘
	 */
	public static void showViewInput(Context context, View view)
	{
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			// The view should have focus; otherwise the request may be ignored.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 隐藏界面上的软键盘 (the window's focused view, or its decor view, holds it)
	 */
	public static void hidenSoftInput(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null)
		{
			view = activity.getWindow().getDecorView();
		}
		if (imm != null)
		{
			// Only the window token matters. Flags 0 hides the keyboard even if it was shown
			// explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
