package org.tengxin;

import android.content.Context;

/**
 * Stand-in for apkplug's internal org.tengxin.FallbackClassLoader. The real one falls back to
 * the classes of installed plug-in bundles when the app's own loader misses; no plug-in code can
 * be loaded here, so this one loads everything through the loader it wraps.
 */
public class FallbackClassLoader extends ClassLoader {

	public FallbackClassLoader(Context context, ClassLoader original) {
		super(original);
	}
}
