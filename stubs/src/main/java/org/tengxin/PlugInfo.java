package org.tengxin;

/**
 * Stand-in for apkplug's internal org.tengxin.PlugInfo: what the framework knows of one
 * plug-in (its bundle id, 0 for the host, and its loaded module).
 */
public interface PlugInfo {

	long getBundleId();

	PlugModule getModule();
}
