/*
 * Sets up process-wide state when the application starts. It creates the app directory on external
 * storage, fills the static path fields and registers with AppEngine. It also starts push, the
 * play service, the plug-in framework and the image loader. Other classes read these static
 * fields, so they are valid only after onCreate has run.
 */
package com.iflytek.elpmobile.englishweekly;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.apkplug.ApkPlugFrameLauncher;
import com.iflytek.elpmobile.englishweekly.mediaplayer.PlayService;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;
import com.iflytek.elpmobile.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnglishWeeklyApplication extends Application {

	public static String APP_PATH = null;
	
	public static Handler playServiceHandler;

	/** APP_PATH/audio (unzipped resources) and APP_PATH/zip (downloaded zips), set in initApp. */
	public static String resourcePath, resourceDir, resourceRoot, downloadPath;

	/**
	 * The handler of the playing service; null while none is published (ListenActivity then closes).
	 */
	public static Handler getPlayerHandler() {
		return playServiceHandler;
	}
	
	@Override
	public void onCreate() {
		// initApp must run first, because it sets APP_PATH, which initImageLoader uses for its
		// cache directory.
		super.onCreate();
		initApp();
		startApkPlug();
		initImageLoader(getApplicationContext());
	}

	private void createAppPath() {
		List<String> paths = new ArrayList<String>();
		// The directory is <external storage>/iflytek/<package name>, created together with any
		// missing parent directories.
		APP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "iflytek" + File.separator + getPackageName();
		paths.add(APP_PATH);
		File file;
		for (String dirPath : paths) {
			file = new File(dirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
	
	private void initApp() {
		createAppPath();
		// All three resource fields hold the same value.
		resourcePath = resourceDir = resourceRoot = BaseGlobalVariablesUtil.getResourcePath();
		downloadPath = BaseGlobalVariablesUtil.getZipPath();
		AppEngine.getInstance().setApplication(this);
		initPush();
		PlayService.startPlayService(this);
		AppInfo.setShowWifiAlertDialog(true);
		// Both log paths depend on APP_PATH, which createAppPath sets at the start of this method.
		Logger.LOG_PATH = APP_PATH + File.separator + "englishweekly.log";
		Logger.LOG_SWITCH = APP_PATH + File.separator + "log_switch.config";
	}

	/**
	 * 启动 插件框架
	 */
	private void startApkPlug() {
		ApkPlugFrameLauncher.start(this);
	}
	
	private void initPush() {
		JPushInterface.init(this);
	}
	
	private void initImageLoader(Context context) {
		ImageLoadUtil.initImageLoad(context, APP_PATH + "/imageloader/Cache");
	}
	
}
