/*
 * Writes a listening resource's data as JSON into a file named after its resource id in the app
 * cache directory, creating the directory first when it is missing.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.google.gson.Gson;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.FileUtils;

import java.io.File;

/**
 * 把打开过的听力资源以json保存在缓存目录下 (<resId>.res)
 */
public class ResourceCache {

	public static void save(AuidoTTSBaseResourceInfo info) {
		if (info == null || info.mResId == null) {
			return;
		}
		File cacheDir = new File(BaseGlobalVariablesUtil.getCachePath());
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// A resId of r1 gives <cache path>/r1.res; without an id there is no file name, hence the
		// early return above.
		String path = cacheDir.getPath() + File.separator + info.mResId + ".res";
		FileUtils.writeString(path, new Gson().toJson(info));
	}
}
