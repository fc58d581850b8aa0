package org.apkplug.app;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.BundleListener;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Part of the apkplug stand-in: the system bundle's context, holding the in-memory service
 * registry. Service events are delivered synchronously on the thread that registers or
 * unregisters, to each listener whose filter (parsed by the OSGi API's own FrameworkUtil)
 * matches the service's properties. Members the app does not call throw
 * UnsupportedOperationException.
 */
class SystemBundleContext implements BundleContext {

	private final SystemBundle bundle;
	private final List<ServiceRecord> services = new ArrayList<ServiceRecord>();
	/** Listener to its filter; a null filter takes every event. */
	private final Map<ServiceListener, Filter> listeners = new LinkedHashMap<ServiceListener, Filter>();
	private long nextServiceId = 1;
	private final List<PluginBundle> installed = new ArrayList<PluginBundle>();

	SystemBundleContext(SystemBundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public synchronized Bundle[] getBundles() {
		List<Bundle> all = new ArrayList<Bundle>(installed);
		all.add(0, bundle);
		return all.toArray(new Bundle[0]);
	}

	@Override
	public ServiceRegistration<?> registerService(String clazz, Object service, Dictionary<String, ?> properties) {
		return registerService(new String[] { clazz }, service, properties);
	}

	@Override
	public ServiceRegistration<?> registerService(String[] clazzes, Object service, Dictionary<String, ?> properties) {
		ServiceRecord record;
		synchronized (this) {
			// Unlike OSGi, the service object is not checked against the class names, and
			// registering still works after shutdown instead of throwing IllegalStateException.
			record = new ServiceRecord(this, bundle, clazzes.clone(), nextServiceId++, service, properties);
			services.add(record);
		}
		fire(new ServiceEvent(ServiceEvent.REGISTERED, record));
		return record;
	}

	@Override
	public void addServiceListener(ServiceListener listener, String filter) throws InvalidSyntaxException {
		Filter parsed = filter == null ? null : FrameworkUtil.createFilter(filter);
		synchronized (this) {
			listeners.put(listener, parsed);
		}
	}

	@Override
	public void addServiceListener(ServiceListener listener) {
		synchronized (this) {
			listeners.put(listener, null);
		}
	}

	@Override
	public synchronized void removeServiceListener(ServiceListener listener) {
		listeners.remove(listener);
	}

	@Override
	public <S> S getService(ServiceReference<S> reference) {
		ServiceRecord record = (ServiceRecord) reference;
		synchronized (this) {
			@SuppressWarnings("unchecked")
			S service = services.contains(record) ? (S) record.service : null;
			return service;
		}
	}

	/** True while the service is still registered (this registry keeps no per-bundle use counts). */
	@Override
	public synchronized boolean ungetService(ServiceReference<?> reference) {
		return services.contains(reference);
	}

	synchronized boolean isRegistered(ServiceRecord record) {
		return services.contains(record);
	}

	/** Listeners get UNREGISTERING while the service can still be got, then it is removed. */
	void unregister(ServiceRecord record) {
		if (!isRegistered(record)) {
			throw new IllegalStateException("service already unregistered");
		}
		fire(new ServiceEvent(ServiceEvent.UNREGISTERING, record));
		synchronized (this) {
			services.remove(record);
		}
	}

	void unregisterAll() {
		List<ServiceRecord> all;
		synchronized (this) {
			all = new ArrayList<ServiceRecord>(services);
		}
		for (ServiceRecord record : all) {
			if (isRegistered(record)) {
				unregister(record);
			}
		}
		synchronized (this) {
			listeners.clear();
		}
	}

	private void fire(ServiceEvent event) {
		List<Map.Entry<ServiceListener, Filter>> targets;
		synchronized (this) {
			targets = new ArrayList<Map.Entry<ServiceListener, Filter>>(listeners.entrySet());
		}
		for (Map.Entry<ServiceListener, Filter> target : targets) {
			Filter filter = target.getValue();
			if (filter == null || filter.match(event.getServiceReference())) {
				target.getKey().serviceChanged(event);
			}
		}
	}

	@Override
	public String getProperty(String key) {
		throw unsupported();
	}

	/**
	 * Installs a plug-in (a zip such as an APK) from the stream, which is closed; its headers come
	 * from META-INF/MANIFEST.MF. A location already installed gives the bundle installed there.
	 */
	@Override
	public synchronized Bundle installBundle(String location, InputStream input) throws BundleException {
		try {
			for (PluginBundle b : installed) {
				if (b.getLocation().equals(location)) {
					return b;
				}
			}
			ZipInputStream zip = new ZipInputStream(input);
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().equals(JarFile.MANIFEST_NAME)) {
					// The new bundle reports RESOLVED at once (see PluginBundle.getState), never
					// INSTALLED as a freshly installed OSGi bundle does.
					PluginBundle b = new PluginBundle(this, installed.size() + 1, location, new Manifest(zip).getMainAttributes());
					installed.add(b);
					return b;
				}
			}
			throw new BundleException("no " + JarFile.MANIFEST_NAME + " in " + location);
		} catch (IOException e) {
			throw new BundleException("cannot read " + location, e);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public Bundle installBundle(String location) {
		throw unsupported();
	}

	/** The installed plug-in bundle with this id, or null. */
	@Override
	public synchronized Bundle getBundle(long id) {
		for (PluginBundle b : installed) {
			if (b.getBundleId() == id) {
				return b;
			}
		}
		return null;
	}

	@Override
	public Bundle getBundle(String location) {
		throw unsupported();
	}

	@Override
	public void addBundleListener(BundleListener listener) {
		throw unsupported();
	}

	@Override
	public void removeBundleListener(BundleListener listener) {
		throw unsupported();
	}

	@Override
	public void addFrameworkListener(FrameworkListener listener) {
		throw unsupported();
	}

	@Override
	public void removeFrameworkListener(FrameworkListener listener) {
		throw unsupported();
	}

	@Override
	public <S> ServiceRegistration<S> registerService(Class<S> clazz, S service, Dictionary<String, ?> properties) {
		throw unsupported();
	}

	@Override
	public ServiceReference<?>[] getServiceReferences(String clazz, String filter) {
		throw unsupported();
	}

	@Override
	public ServiceReference<?>[] getAllServiceReferences(String clazz, String filter) {
		throw unsupported();
	}

	/** The first service registered under clazz (the one with the lowest service id), or null. */
	@Override
	public synchronized ServiceReference<?> getServiceReference(String clazz) {
		// service.ranking is not consulted here; OSGi picks the highest ranking first and uses the
		// lowest service id only between equal rankings.
		for (ServiceRecord record : services) {
			if (Arrays.asList((String[]) record.getProperty(Constants.OBJECTCLASS)).contains(clazz)) {
				return record;
			}
		}
		return null;
	}

	@Override
	public <S> ServiceReference<S> getServiceReference(Class<S> clazz) {
		throw unsupported();
	}

	@Override
	public <S> Collection<ServiceReference<S>> getServiceReferences(Class<S> clazz, String filter) {
		throw unsupported();
	}

	@Override
	public File getDataFile(String filename) {
		throw unsupported();
	}

	@Override
	public Filter createFilter(String filter) {
		throw unsupported();
	}

	private static UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException("not provided by the apkplug stand-in");
	}
}
