/*
 * Sets the OSS service's global default host, so it must run before any upload asks the service
 * for a host.
 */
package com.iflytek.elpmobile.englishweekly.common.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSServiceProvider;

/**
 * OSS 配置：上传文件所用的 OSS 服务地址（杭州节点）。
 */
public class OSSConfig {

	private static final String HOST = "oss-cn-hangzhou.aliyuncs.com";

	public static void init(Context context) {
		OSSServiceProvider.getService().setGlobalDefaultHostId(HOST);
	}
}
