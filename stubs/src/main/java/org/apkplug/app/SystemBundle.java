package org.apkplug.app;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * Part of the apkplug stand-in: the system bundle (id 0) of the in-process framework. It is
 * ACTIVE from the start until the framework shuts down; stopping it shuts the framework down.
 * Members the app does not call throw UnsupportedOperationException.
 */
class SystemBundle implements Bundle {

	private final FrameworkInstance framework;
	private volatile int state = ACTIVE;

	SystemBundle(FrameworkInstance framework) {
		this.framework = framework;
	}

	void setStopped() {
		state = RESOLVED;
	}

	@Override
	public int getState() {
		return state;
	}

	/** The system bundle is started with the framework; starting it again does nothing. */
	@Override
	public void start() throws BundleException {
	}

	@Override
	public void start(int options) throws BundleException {
	}

	@Override
	public void stop() throws BundleException {
		// Shuts the framework down before returning, whereas OSGi's stop on the system bundle
		// returns at once and shuts down on another thread.
		framework.shutdown();
	}

	@Override
	public void stop(int options) throws BundleException {
		framework.shutdown();
	}

	@Override
	public Dictionary<String, String> getHeaders() {
		// Only the symbolic-name header is given, unlike a real system bundle, which reports its
		// full set of headers.
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put(Constants.BUNDLE_SYMBOLICNAME, Constants.SYSTEM_BUNDLE_SYMBOLICNAME);
		return headers;
	}

	@Override
	public long getBundleId() {
		return 0;
	}

	@Override
	public String getSymbolicName() {
		return Constants.SYSTEM_BUNDLE_SYMBOLICNAME;
	}

	@Override
	public String getLocation() {
		return Constants.SYSTEM_BUNDLE_LOCATION;
	}

	@Override
	public BundleContext getBundleContext() {
		return state == ACTIVE ? framework.context() : null;
	}

	@Override
	public int compareTo(Bundle other) {
		return Long.compare(getBundleId(), other.getBundleId());
	}

	@Override
	public void update(InputStream in) {
		throw unsupported();
	}

	@Override
	public void update() {
		throw unsupported();
	}

	@Override
	public void uninstall() {
		throw unsupported();
	}

	@Override
	public ServiceReference<?>[] getRegisteredServices() {
		throw unsupported();
	}

	@Override
	public ServiceReference<?>[] getServicesInUse() {
		throw unsupported();
	}

	@Override
	public boolean hasPermission(Object permission) {
		throw unsupported();
	}

	@Override
	public URL getResource(String name) {
		throw unsupported();
	}

	@Override
	public Dictionary<String, String> getHeaders(String locale) {
		throw unsupported();
	}

	@Override
	public Class<?> loadClass(String name) {
		throw unsupported();
	}

	@Override
	public Enumeration<URL> getResources(String name) {
		throw unsupported();
	}

	@Override
	public Enumeration<String> getEntryPaths(String path) {
		throw unsupported();
	}

	@Override
	public URL getEntry(String path) {
		throw unsupported();
	}

	@Override
	public long getLastModified() {
		throw unsupported();
	}

	@Override
	public Enumeration<URL> findEntries(String path, String filePattern, boolean recurse) {
		throw unsupported();
	}

	@Override
	public Map<X509Certificate, List<X509Certificate>> getSignerCertificates(int signersType) {
		throw unsupported();
	}

	@Override
	public Version getVersion() {
		throw unsupported();
	}

	@Override
	public <A> A adapt(Class<A> type) {
		throw unsupported();
	}

	@Override
	public File getDataFile(String filename) {
		throw unsupported();
	}

	private static UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException("not provided by the apkplug stand-in");
	}
}
