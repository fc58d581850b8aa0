package com.weibo.sdk.android;

/**
 * Stand-in for the old Sina Weibo SDK's exception (com.weibo.sdk.android.WeiboException).
 */
public class WeiboException extends Exception {
}
