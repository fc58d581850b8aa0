/*
 * Saves the user's PaperInfo list as a single JSON file under the app cache directory and reads it
 * back with Gson. cache rebuilds the whole file on each call. cache2Info returns an empty list
 * when the file is missing, cannot be read, or is empty.
 */
package com.iflytek.elpmobile.englishweekly.newspaper.controller.cacher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyNewsPaperCacher
{
	/**
	 * The path is read once, when the class loads, so later changes to the cache path are not
	 * picked up.
	 */
	private static final String cacheDirPath = BaseGlobalVariablesUtil.getCachePath();
	private static final String cacheFileName = "mypaper.list";

	public static void cache(List<PaperInfo> data)
	{
		File cacheDir = new File(cacheDirPath);
		if (cacheDir.exists()==false)
		{
			cacheDir.mkdirs();
		}
		String pathString = cacheDirPath+File.separator+cacheFileName;
		File cacheFile =  new File(pathString);
		// The old file is deleted and a new one created so the write starts from an empty file. If
		// creation fails, the second existence check skips the write, and no cache file is left.
		if (FileUtils.fileIsExist(cacheFile))
		{
			cacheFile.delete();
		}
		FileUtils.createNewFile(cacheFile);
		if (FileUtils.fileIsExist(cacheFile))
		{
			Gson g = new Gson();
			String jsonString = g.toJson(data);
			FileUtils.writeString(pathString, jsonString);
		}
	}
	public static List<PaperInfo> cache2Info()
	{
		String pathString = cacheDirPath+File.separator+cacheFileName;
		File cacheFile =  new File(pathString);
		List<PaperInfo> data = new ArrayList<PaperInfo>();
		if (FileUtils.fileIsExist(cacheFile))
		{
			StringBuffer sb = FileUtils.readText(pathString, "UTF-8");
			if (sb!=null)
			{
				String resString = sb.toString();
	        	if (!StringUtils.isEmpty(resString))
	            {
	            	// The anonymous TypeToken subclass keeps the generic ArrayList<PaperInfo> type
	            	// at runtime. Gson needs that type to build PaperInfo elements instead of
	            	// generic maps.
	            	Type typeOfListPaperInfo = new TypeToken<ArrayList<PaperInfo>>(){}.getType();
	                data = new Gson().fromJson(resString, typeOfListPaperInfo);
	            }
			}
		}
		return data;
	}
	
	
}
