package com.iflytek.elpmobile.englishweekly.engine.apkplug;

import java.io.File;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the apkplug SDK's bundle installer: a plug-in APK holds code for the plug-in
 * framework's own class loader, which this host cannot load, so nothing is installed.
 */
public class InstallBundle {

	public InstallBundle(BundleContext context) {
	}

	public void install(BundleContext context, File apk, String version, Object callback, int startLevel,
			boolean start) {
	}
}
