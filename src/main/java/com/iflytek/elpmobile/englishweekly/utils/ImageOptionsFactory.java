package com.iflytek.elpmobile.englishweekly.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Second name for ImageLoadUtil.getOptions.
 */
public class ImageOptionsFactory {

	public static DisplayImageOptions createOptions(int drawableRes) {
		return ImageLoadUtil.getOptions(drawableRes);
	}
}
