package org.tengxin;

/**
 * Part of the apkplug internals stand-in: a plug-in's loaded code, as returned by
 * PlugInfo.getModule().
 */
public interface PlugModule {

	ClassLoader getClassLoader();
}
