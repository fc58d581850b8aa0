/*
 * Holder for one home-page banner read from the server: the image to show and the tap target,
 * where bannerType decides how action is read. Fields start null and are set without checks.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

/**
 * 首页横幅信息
 */
public class BannerInfo {
	private String bannerType;//local 为本地动作, 其余为网页
	private String imageUrl;//横幅图片地址
	private String action;//本地动作名或网页地址
	private String title;
	private String data;

	public String getBannerType() {
		return bannerType;
	}

	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setData(String data) {
		this.data = data;
	}
}
