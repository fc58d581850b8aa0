package org.apkplug.app;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.jar.Attributes;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.tengxin.PlugBundle;
import org.tengxin.PlugInfo;
import org.tengxin.PlugModule;

/**
 * Part of the apkplug stand-in: an installed plug-in bundle. Its headers are the main attributes
 * of the plug-in's META-INF/MANIFEST.MF. A plug-in's dex code cannot be loaded on this host, so
 * the class its Bundle-Activator header names must be on the host's class path; start() runs it
 * with the framework's context, stop() stops it. Its plug-in information (getInfo()) gives the
 * same loader for the bundle's classes. Members the app does not call throw
 * UnsupportedOperationException, as in SystemBundle.
 */
class PluginBundle extends SystemBundle implements PlugBundle {

	private final SystemBundleContext context;
	private final long id;
	private final String location;
	/**
	 * Keys here are case-sensitive, unlike OSGi's getHeaders, whose header names are
	 * case-insensitive.
	 */
	private final Hashtable<String, String> headers = new Hashtable<String, String>();
	private BundleActivator activator;

	PluginBundle(SystemBundleContext context, long id, String location, Attributes main) {
		// Every member that would use the framework is overridden here.
		super(null);
		this.context = context;
		this.id = id;
		this.location = location;
		for (Object key : main.keySet()) {
			headers.put(key.toString(), main.getValue((Attributes.Name) key));
		}
	}

	@Override
	public synchronized int getState() {
		return activator != null ? ACTIVE : RESOLVED;
	}

	@Override
	public synchronized void start() throws BundleException {
		if (activator != null) {
			return;
		}
		try {
			BundleActivator a = (BundleActivator) Class.forName(headers.get(Constants.BUNDLE_ACTIVATOR), true,
					PluginBundle.class.getClassLoader()).newInstance();
			a.start(context);
			activator = a;
		} catch (Exception e) {
			throw new BundleException("cannot start " + location, e);
		}
	}

	@Override
	public void start(int options) throws BundleException {
		start();
	}

	@Override
	public synchronized void stop() throws BundleException {
		if (activator != null) {
			BundleActivator a = activator;
			activator = null;
			try {
				// Services and listeners the activator registered stay in place, unlike OSGi,
				// which releases a stopping bundle's registrations.
				a.stop(context);
			} catch (Exception e) {
				throw new BundleException("cannot stop " + location, e);
			}
		}
	}

	@Override
	public void stop(int options) throws BundleException {
		stop();
	}

	@Override
	public PlugInfo getInfo() {
		return new PlugInfo() {
			@Override
			public long getBundleId() {
				return id;
			}

			@Override
			public PlugModule getModule() {
				return () -> PluginBundle.class.getClassLoader();
			}
		};
	}

	@Override
	public Dictionary<String, String> getHeaders() {
		return headers;
	}

	@Override
	public long getBundleId() {
		return id;
	}

	@Override
	public String getSymbolicName() {
		return headers.get(Constants.BUNDLE_SYMBOLICNAME);
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public BundleContext getBundleContext() {
		// Gives the framework's shared context rather than a context of its own as in OSGi, so
		// services registered through it name the system bundle.
		return getState() == ACTIVE ? context : null;
	}
}
