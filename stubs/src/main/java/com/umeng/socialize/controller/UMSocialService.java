package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize). The real service hands the share to
 * the chosen platform's app or web API; this one has no platform to reach and sends nothing over
 * the network. It checks the share and reports the result to the listener on the main thread:
 * success when there is text or a link to share, else StatusCode.ST_CODE_ERROR.
 */
public class UMSocialService {

	private BaseShareContent mShareMedia;

	UMSocialService() {
	}

	public void setShareMedia(BaseShareContent shareMedia) {
		mShareMedia = shareMedia;
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		final BaseShareContent content = mShareMedia;
		if (listener != null) {
			listener.onStart();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean hasSomething = content != null
						&& (notEmpty(content.getShareContent()) || notEmpty(content.getTargetUrl()));
				if (listener != null) {
					listener.onComplete(platform,
							hasSomething ? StatusCode.ST_CODE_SUCCESSED : StatusCode.ST_CODE_ERROR);
				}
			}
		});
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
