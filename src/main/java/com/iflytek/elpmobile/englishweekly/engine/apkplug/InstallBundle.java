/*
 * Installs a plug-in APK as an OSGi bundle.
 */
package com.iflytek.elpmobile.englishweekly.engine.apkplug;

import java.io.File;
import java.io.FileInputStream;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the apkplug SDK's bundle installer: it installs the plug-in APK into the framework
 * as a bundle (headers from the APK's META-INF/MANIFEST.MF) and leaves it resolved for its user to
 * start. A plug-in APK holds code for the plug-in framework's own class loader, which this host
 * cannot load, so the bundle's activator must be a class of the host.
 */
public class InstallBundle {

	public InstallBundle(BundleContext context) {
	}

	public void install(BundleContext context, File apk, String version, Object callback, int startLevel,
			boolean start) throws Exception {
		// The absolute path is the bundle location and the stream supplies its bytes; under OSGi
		// the framework closes the stream, returns the existing bundle when that location is
		// already installed, and throws BundleException for a bad bundle.
		context.installBundle(apk.getAbsolutePath(), new FileInputStream(apk));
	}
}
