package com.alibaba.sdk.android.oss.storage;

/**
 * Stand-in for the Alibaba Cloud OSS Android SDK v1 bucket (com.alibaba.sdk.android.oss.storage.OSSBucket):
 * a bucket name and the OSS host it lives on.
 */
public class OSSBucket {

	final String name;
	final String hostId;

	public OSSBucket(String name, String hostId) {
		this.name = name;
		this.hostId = hostId;
	}
}
