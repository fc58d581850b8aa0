/*
 * Decodes an image file at full size with BitmapFactory; the result is null when the file is
 * missing or cannot be decoded.
 */
package com.iflytek.elpmobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 类名称：ImageUtil
 */
public final class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * 读取SD卡上的图片，失败返回null
	 */
	public static Bitmap getPhotoFromSDCard(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
