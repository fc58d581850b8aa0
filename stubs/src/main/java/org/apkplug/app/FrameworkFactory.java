package org.apkplug.app;

import android.content.Context;

import java.util.List;

import org.osgi.framework.BundleActivator;

/**
 * Stand-in for the apkplug plug-in framework (org.apkplug.app.FrameworkFactory).
 * The real one runs an OSGi framework that loads plug-in APKs. This one starts an in-process
 * OSGi framework (see FrameworkInstance): a system bundle and a working service registry with
 * service listeners and filters. It cannot load code from plug-in APKs.
 */
public class FrameworkFactory {

	private static final FrameworkFactory INSTANCE = new FrameworkFactory();

	public static FrameworkFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts a new framework. Each given activator (may be null) is started with the system
	 * bundle context, in order; one that throws makes start fail.
	 */
	public FrameworkInstance start(List<BundleActivator> activators, Context context) throws Exception {
		FrameworkInstance framework = new FrameworkInstance();
		if (activators != null) {
			for (BundleActivator activator : activators) {
				activator.start(framework.getSystemBundleContext());
			}
		}
		return framework;
	}
}
