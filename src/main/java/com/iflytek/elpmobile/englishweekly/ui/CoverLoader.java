/*
 * Loads the cover synchronously on whatever thread runs it and stores it in activity.cover. It
 * then posts a UI-thread task to show the cover in tipAnchor, because views may only be touched on
 * the UI thread.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 在后台线程加载封面图片，加载成功后显示在收听页的封面上（没有封面时保留默认图）。
 */
class CoverLoader implements Runnable {
	private final ListenActivity activity;
	private final String coverUrl;

	CoverLoader(ListenActivity activity, String coverUrl) {
		this.activity = activity;
		this.coverUrl = coverUrl;
	}

	@Override
	public void run() {
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(coverUrl);
		if (bitmap == null) {
			return;
		}
		activity.cover = bitmap;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.tipAnchor.setImageBitmap(activity.cover);
			}
		});
	}
}
