package org.apkplug.app;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Part of the apkplug stand-in: one registered service, serving as both its registration and
 * its reference. Property keys are case-insensitive, as OSGi requires; "objectClass" and
 * "service.id" are set by the registry. Members the app does not call throw
 * UnsupportedOperationException.
 */
class ServiceRecord implements ServiceReference<Object>, ServiceRegistration<Object> {

	private final SystemBundleContext registry;
	private final Bundle bundle;
	final Object service;
	private final Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	ServiceRecord(SystemBundleContext registry, Bundle bundle, String[] clazzes, long id, Object service,
			Dictionary<String, ?> given) {
		this.registry = registry;
		this.bundle = bundle;
		this.service = service;
		if (given != null) {
			for (Enumeration<String> keys = given.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				// Keys that differ only in case collapse into one entry here, while OSGi's
				// registerService rejects them with IllegalArgumentException.
				properties.put(key, given.get(key));
			}
		}
		properties.put(Constants.OBJECTCLASS, clazzes);
		properties.put(Constants.SERVICE_ID, Long.valueOf(id));
	}

	@Override
	public Object getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public String[] getPropertyKeys() {
		return properties.keySet().toArray(new String[0]);
	}

	@Override
	public Bundle getBundle() {
		return registry.isRegistered(this) ? bundle : null;
	}

	@Override
	public ServiceReference<Object> getReference() {
		return this;
	}

	@Override
	public void unregister() {
		registry.unregister(this);
	}

	@Override
	public Bundle[] getUsingBundles() {
		throw unsupported();
	}

	@Override
	public boolean isAssignableTo(Bundle bundle, String className) {
		throw unsupported();
	}

	@Override
	public int compareTo(Object reference) {
		throw unsupported();
	}

	@Override
	public void setProperties(Dictionary<String, ?> properties) {
		throw unsupported();
	}

	private static UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException("not provided by the apkplug stand-in");
	}
}
