package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the platforms a share can go to.
 */
public enum SHARE_MEDIA {
	/**
	 * Only four platforms are listed here; the real enum has many more.
	 */
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
