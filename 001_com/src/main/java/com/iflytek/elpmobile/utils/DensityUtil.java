package com.iflytek.elpmobile.utils;

import android.content.Context;

/**
 * 类名称：DensityUtil
 * 类描述：dp与px转换（四舍五入）
 */
public final class DensityUtil {

	private DensityUtil() {
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
