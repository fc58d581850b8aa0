/*
 * Mutable bundle that callers fill through setters before handing it to CustomShareBoard, which
 * reads content, title, link and image at share time; only the activity is fixed at construction.
 */
package com.iflytek.elpmobile.englishweekly.common.share;

import android.app.Activity;

/**
 * What the share board shares: text, title, link and an image (a drawable resource).
 */
public class ShareEntity {

	private final Activity mActivity;
	private String mContent;
	private String mTargetUrl;
	private String mTitle;
	/**
	 * 0, the default, means no image, and CustomShareBoard then shares without one.
	 */
	private int mImage;

	public ShareEntity(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setImage(int resId) {
		mImage = resId;
	}

	public int getImage() {
		return mImage;
	}
}
