package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize): an image to share, given as a drawable
 * resource.
 */
public class UMImage {

	private final int mResId;

	/**
	 * The context is ignored; Umeng's UMImage loads the resource, while this one only keeps its
	 * id.
	 */
	public UMImage(Context context, int resId) {
		mResId = resId;
	}

	public int getResId() {
		return mResId;
	}
}
