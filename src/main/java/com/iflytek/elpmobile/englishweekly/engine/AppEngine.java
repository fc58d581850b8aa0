/*
 * Process-wide registry: getInstance gives one engine, setApplication stores the application and
 * builds the managers in a fixed order, and other code fetches them by id through getManager,
 * casting to the class it expects. getContext and quitApplication both rely on the activity
 * manager at id 0.
 */
package com.iflytek.elpmobile.englishweekly.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.iflytek.elpmobile.englishweekly.engine.apkplug.WeeklyPluginManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DownloadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.SplashManager;
import com.iflytek.elpmobile.englishweekly.mediaplayer.PlayService;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the application and its managers. Ids: 0 activities, 1 network, 2 database, 3 splash,
 * 4 plug-ins, 5 downloads.
 */
public class AppEngine {

	private static AppEngine sInstance;

	/**
	 * Volatile so a context read on another thread sees the application set at startup; null
	 * before setApplication.
	 */
	private volatile Application mApplication;

	/**
	 * A concurrent map lets getManager run from any thread without locking; an unknown id gives
	 * null.
	 */
	private final Map<Byte, IManager> mManagers = new ConcurrentHashMap<Byte, IManager>();

	private AppEngine() {
	}

	public static synchronized AppEngine getInstance() {
		if (sInstance == null) {
			sInstance = new AppEngine();
		}
		return sInstance;
	}

	/**
	 * Creates every manager. The application must have set APP_PATH before this call, because
	 * SplashManager builds its folder from it; DBManager opens the database here.
	 */
	public void setApplication(Application application) {
		mApplication = application;
		addManager(new ActivityManager());
		addManager(new NetworkManager());
		// DBManager comes from its own singleton, so a second setApplication registers the same
		// instance while the other managers are built anew.
		addManager(DBManager.getInstance(application));
		addManager(new SplashManager(application));
		addManager(new WeeklyPluginManager(application));
		addManager(new DownloadManager(application));
	}

	/**
	 * A manager whose id is already present replaces the earlier one.
	 */
	private void addManager(IManager manager) {
		mManagers.put(manager.managerId(), manager);
	}

	public IManager getManager(byte id) {
		return mManagers.get(id);
	}

	/**
	 * The screen on top if there is one, else the application.
	 */
	public Context getContext() {
		// Before setApplication both lookups give null, so this returns null.
		ActivityManager activityManager = (ActivityManager) getManager((byte) 0);
		BaseActivity current = activityManager == null ? null : activityManager.currentActivity();
		if (current != null) {
			return current;
		}
		return mApplication;
	}

	/**
	 * Closes every screen and stops the play service. The process itself is left running.
	 */
	public static void quitApplication(Context context) {
		ActivityManager activityManager = (ActivityManager) getInstance().getManager((byte) 0);
		if (activityManager != null) {
			activityManager.finishAllActivity();
		}
		// The context is finished separately when it is an Activity, and the play service is
		// stopped last.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		PlayService.stopPlayService(context);
	}
}
