package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the share callbacks.
 */
public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/**
		 * @param eCode StatusCode.ST_CODE_SUCCESSED when the share went out
		 */
		void onComplete(SHARE_MEDIA platform, int eCode);
	}
}
