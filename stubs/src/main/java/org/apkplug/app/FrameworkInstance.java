package org.apkplug.app;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.tengxin.BundleFramework;

/**
 * Stand-in for apkplug's running framework (org.apkplug.app.FrameworkInstance): an in-process
 * OSGi framework made of the system bundle (id 0) and its context, which keeps the service
 * registry in memory. It is also the framework that org.bramevo's plug-in wrappers (org.tengxin.BundleFramework)
 * take their bundles from.
 */
public class FrameworkInstance implements BundleFramework {

	private final SystemBundle systemBundle = new SystemBundle(this);
	private final SystemBundleContext systemContext = new SystemBundleContext(systemBundle);

	public BundleContext getSystemBundleContext() {
		return systemContext;
	}

	/** The installed plug-in bundle with this id, or null. */
	@Override
	public Bundle getBundle(long id) {
		return systemContext.getBundle(id);
	}

	SystemBundleContext context() {
		return systemContext;
	}

	/** Stops the framework: every service is unregistered (listeners get UNREGISTERING), then the listeners are dropped. */
	public void shutdown() {
		// Installed plug-in bundles are not stopped first, unlike an OSGi framework stop, which
		// stops every bundle before the framework ends.
		systemBundle.setStopped();
		systemContext.unregisterAll();
	}
}
