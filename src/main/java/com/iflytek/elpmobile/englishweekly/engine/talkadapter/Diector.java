/*
 * Lazily creates one shared instance that holds a PCM file cache, pointed at the logger's cache
 * path and loaded on first access.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter;

import com.iflytek.elpmobile.englishweekly.utils.ActionLogger;
import com.iflytek.elpmobile.weeklyframework.engines.impl.PcmFileCache;

public class Diector {

	private static Diector sDiector = null;

	// 缓存内容
	private PcmFileCache mPcmFileCache = null;

	public static Diector getInstance() {
		// The first call builds and initializes the instance; later calls return that same object.
		if (sDiector == null) {
			sDiector = new Diector();
			sDiector.init();
		}
		return sDiector;
	}

	private void init() {
		mPcmFileCache = new PcmFileCache();
		// The path is set before loadCache so that loading reads from that directory.
		mPcmFileCache.setPath(ActionLogger.getCachePath());
		mPcmFileCache.loadCache();
	}

	public PcmFileCache getPcmFileCache() {
		return mPcmFileCache;
	}

}
