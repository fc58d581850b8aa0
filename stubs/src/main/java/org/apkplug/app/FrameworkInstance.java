package org.apkplug.app;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for apkplug's running framework (org.apkplug.app.FrameworkInstance): an in-process
 * OSGi framework made of the system bundle (id 0) and its context, which keeps the service
 * registry in memory.
 */
public class FrameworkInstance {

	private final SystemBundle systemBundle = new SystemBundle(this);
	private final SystemBundleContext systemContext = new SystemBundleContext(systemBundle);

	public BundleContext getSystemBundleContext() {
		return systemContext;
	}

	SystemBundleContext context() {
		return systemContext;
	}

	/** Stops the framework: every service is unregistered (listeners get UNREGISTERING), then the listeners are dropped. */
	public void shutdown() {
		systemBundle.setStopped();
		systemContext.unregisterAll();
	}
}
