/*
 * Maps each kind of app file (temp, head portraits, audio, zip, plugins, splash pictures, cache)
 * to a fixed subdirectory of EnglishWeeklyApplication.APP_PATH. Every getter builds the path,
 * creates the whole directory chain with mkdirs when it is missing, and returns the absolute path.
 * Callers can therefore write into the directory without creating it first.
 */
package com.iflytek.elpmobile.englishweekly.utils;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;

import java.io.File;

public class BaseGlobalVariablesUtil {
	/**
	 * This is the only getter whose result ends with a slash, so callers can append a file name
	 * directly. The others return paths without one, so a separator must be added before a file
	 * name.
	 */
	public static String getELPTempPath()
	{
      //1.mkdir the folder for creating one or more directories named by the abstract pathname
	File tempPathfile=new File(EnglishWeeklyApplication.APP_PATH+"/temp"+ "/");
	if (null != tempPathfile)
	{
	// The result of mkdirs is not checked, so the path is returned even when the directory could
	// not be created; the same holds for every getter below.
	if (!tempPathfile.exists()) {
	tempPathfile.mkdirs();
	}
	}

	//2. return the path of building and storing ELP temp files
	return tempPathfile.getAbsolutePath() + "/";
	}
	
	
	public static String getHeadPortraitPath() {
		File headPortraitfile = new File(EnglishWeeklyApplication.APP_PATH
				+ File.separator + "headportrait");
		if (headPortraitfile != null) {
			if (!headPortraitfile.exists()) {
				headPortraitfile.mkdirs();

			}
		}

		return headPortraitfile.getAbsolutePath();
	}

	public static String getResourcePath() {
		File resourcefile = new File(EnglishWeeklyApplication.APP_PATH
				+ File.separator + "audio");
		if (resourcefile != null) {
			if (!resourcefile.exists()) {
				resourcefile.mkdirs();

			}
		}

		return resourcefile.getAbsolutePath();
	}
	public static String getZipPath() {
		File resourcefile = new File(EnglishWeeklyApplication.APP_PATH
				+ File.separator + "zip");
		if (resourcefile != null) {
			if (!resourcefile.exists()) {
				resourcefile.mkdirs();

			}
		}

		return resourcefile.getAbsolutePath();
	}
	
	public static String getPluginPath() {
		File resourcefile = new File(EnglishWeeklyApplication.APP_PATH
				+ File.separator + "plugins");
		if (resourcefile != null) {
			if (!resourcefile.exists()) {
				resourcefile.mkdirs();

			}
		}

		return resourcefile.getAbsolutePath();
	}

	public static String getSplashPicPath() {
		File resourcefile = new File(EnglishWeeklyApplication.APP_PATH
				+ File.separator + "splash");
		if (resourcefile != null) {
			if (!resourcefile.exists()) {
				resourcefile.mkdirs();
			}
		}
		return resourcefile.getAbsolutePath();
	}

	public static String getCachePath() {
		File resourcefile = new File(EnglishWeeklyApplication.APP_PATH
				+ File.separator + "cache");
		if (resourcefile != null) {
			if (!resourcefile.exists()) {
				resourcefile.mkdirs();
			}
		}
		return resourcefile.getAbsolutePath();
	}
}
