package com.iflytek.elpmobile.englishweekly.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Sets up Universal Image Loader (ImageLoader.getInstance() is used directly elsewhere) and gives
 * the display options the screens use.
 */
public class ImageLoadUtil {

	/**
	 * Initialises the shared ImageLoader, keeping downloaded images in cacheDir.
	 */
	public static void initImageLoad(Context context, String cacheDir) {
		File cache = new File(cacheDir);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(cache))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).build())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Options that show the given drawable while loading, for an empty URL and on failure, and
	 * cache the image in memory and on disk.
	 */
	public static DisplayImageOptions getOptions(int drawableRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes)
				.showImageOnFail(drawableRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
