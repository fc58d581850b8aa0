package com.weibo.sdk.android;

/**
 * Stand-in for the old Sina Weibo SDK's authorization-page error
 * (com.weibo.sdk.android.WeiboDialogError).
 */
public class WeiboDialogError extends Throwable {
}
