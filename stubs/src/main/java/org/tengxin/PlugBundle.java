package org.tengxin;

import org.osgi.framework.Bundle;

/**
 * Stand-in for apkplug's internal org.tengxin.PlugBundle: an installed plug-in bundle and its
 * plug-in information.
 */
public interface PlugBundle extends Bundle {

	PlugInfo getInfo();
}
