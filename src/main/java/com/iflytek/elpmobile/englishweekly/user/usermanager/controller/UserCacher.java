/*
 * Saves the UserInfo singleton as JSON in a fixed cache file and restores it from there. cache
 * serializes it with Gson, clear deletes the file, and cache2Info parses the file back and passes
 * the result to UserInfo.saveUserInfo. All three build the same path from the two constants.
 */
package com.iflytek.elpmobile.englishweekly.user.usermanager.controller;

import com.google.gson.Gson;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;

public class UserCacher
{
	
	
	private static final String cacheDirPath = "data/data/com.iflytek.elpmobile.englishweekly/cache";
	private static final String cacheFileName = "user.cache";

	public static void cache()
	{
		File file = new File(cacheDirPath);
		if(!file.exists())
			file.mkdirs();
		
		String path = cacheDirPath + File.separator + cacheFileName;
		file = new File(path);
		// The old file is deleted and a new one created, and the JSON is written only if that
		// creation left the file present.
		if(FileUtils.fileIsExist(file))
			file.delete();
		FileUtils.createNewFile(file);
		if(FileUtils.fileIsExist(file))
		{
			String cont = new Gson().toJson(UserInfo.getInstance());
			FileUtils.writeString(path,cont);
		}
	}
	
	public static void clear()
	{
		String path = cacheDirPath + File.separator + cacheFileName;
		File file = new File(path);
		if(FileUtils.fileIsExist(file))
			file.delete();
	}

	public static void cache2Info()
	{
		UserInfo user1;
		String path = cacheDirPath + File.separator + cacheFileName;
		File file = new File(path);
		// A missing file, a null read or empty content leaves UserInfo untouched.
		if(FileUtils.fileIsExist(file))
		{
			StringBuffer buf = FileUtils.readText(path, "UTF-8");
			if(buf != null)
			{
				String cont = buf.toString();
				if(!StringUtils.isEmpty(cont))
				{
					user1 = new Gson().fromJson(cont, UserInfo.class);
					if(user1 != null)
					{
						UserInfo.saveUserInfo(user1);
					}
				}
			}
		}
	}
}
