package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

/**
 * Stand-in for the Alibaba Cloud OSS Android SDK v1 service (com.alibaba.sdk.android.oss.OSSService).
 * It keeps the OSS host set by the app's configuration; buckets made afterwards are reached as
 * http://&lt;bucket&gt;.&lt;host&gt;/ (the SDK's bucket-host addressing). It signs nothing.
 */
public class OSSService {

	private volatile String hostId;

	OSSService() {
	}

	/** The OSS endpoint host, e.g. "oss-cn-hangzhou.aliyuncs.com". */
	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName, hostId);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(bucket, objectKey);
	}
}
