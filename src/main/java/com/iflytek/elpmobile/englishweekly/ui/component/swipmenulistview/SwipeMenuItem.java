package com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview;

import android.content.Context;

/**
 * One button of a row's swipe menu: background drawable, width in pixels and a title.
 */
public class SwipeMenuItem {

	private int mBackground;
	private int mWidth;
	private String mTitle;
	private int mTitleSize;
	private int mTitleColor;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(int resId) {
		mBackground = resId;
	}

	public int getBackground() {
		return mBackground;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/** Title size in sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public int getTitleSize() {
		return mTitleSize;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public int getTitleColor() {
		return mTitleColor;
	}
}
