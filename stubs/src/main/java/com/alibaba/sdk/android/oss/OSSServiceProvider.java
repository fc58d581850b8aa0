package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Alibaba Cloud OSS Android SDK v1 entry point
 * (com.alibaba.sdk.android.oss.OSSServiceProvider): hands out the one OSSService.
 */
public class OSSServiceProvider {

	private static final OSSService SERVICE = new OSSService();

	public static OSSService getService() {
		return SERVICE;
	}
}
