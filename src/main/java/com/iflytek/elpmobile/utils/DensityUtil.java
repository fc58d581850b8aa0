/*
 * Forwards both conversions unchanged to PhoneInfo; this class adds no arithmetic of its own.
 */
package com.iflytek.elpmobile.utils;

import android.content.Context;

import com.iflytek.elpmobile.englishweekly.common.phone.PhoneInfo;

/**
 * 类名称：DensityUtil
 * 类描述：dp与px转换（四舍五入）
 */
public final class DensityUtil {

	private DensityUtil() {
	}

	public static int dip2px(Context context, float dpValue) {
		return PhoneInfo.dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		return PhoneInfo.px2dip(context, pxValue);
	}
}
