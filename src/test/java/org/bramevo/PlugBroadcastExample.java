package org.bramevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apkplug.app.FrameworkFactory;
import org.apkplug.app.FrameworkInstance;
import org.bramevo.BroadCastHandler.AbBroadcastReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's plug-in example: org.bramevo's broadcast wrapper in the plug-in framework stand-in. It does
 * the framework's part only: starts the framework, installs one bundle, registers a wrapper for
 * that bundle's receiver and one for a bundle id that is not installed, and sends two broadcasts.
 * Runs under Robolectric; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugBroadcastExample {

	/** The installed bundle's activator (its Bundle-Activator header). */
	public static class Activator implements BundleActivator {
		public void start(BundleContext context) {
		}

		public void stop(BundleContext context) {
		}
	}

	/** The bundle's receiver, which the wrapper loads through the bundle's class loader. */
	public static class PlugReceiver extends BroadcastReceiver {
		final List<String> got = new ArrayList<>();

		@Override
		public void onReceive(Context context, Intent intent) {
			got.add(intent.getStringExtra("n"));
		}
	}

	static final String ACTION = "plug.ACTION";

	/**
	 * The framework's part, in a framework the stand-in started: returns the wrappers for the bundle
	 * it installs and for id 99, each after broadcasts "a" and "b".
	 */
	static AbBroadcastReceiver[] sendTwo(FrameworkInstance framework) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "plug.example");
		manifest.getMainAttributes().putValue("Bundle-Activator", Activator.class.getName());
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		new JarOutputStream(apk, manifest).close();
		Bundle bundle = framework.getSystemBundleContext().installBundle("plug.apk",
				new ByteArrayInputStream(apk.toByteArray()));
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = new ActivityInfo();
		resolveInfo.activityInfo.name = PlugReceiver.class.getName();
		AbBroadcastReceiver[] wrappers = {new AbBroadcastReceiver(framework, bundle.getBundleId(), resolveInfo),
				new AbBroadcastReceiver(framework, 99, resolveInfo)};
		for (AbBroadcastReceiver wrapper : wrappers) {
			app.registerReceiver(wrapper, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
		}
		for (String n : new String[] {"a", "b"}) {
			app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName()).putExtra("n", n));
			shadowOf(Looper.getMainLooper()).idle();
		}
		return wrappers;
	}

	static List<String> got(AbBroadcastReceiver wrapper) {
		PlugReceiver receiver = (PlugReceiver) AbBroadcastReceiver.getReceiver(wrapper);
		return receiver == null ? null : receiver.got;
	}

	@Test
	public void run() throws Exception {
		AbBroadcastReceiver[] wrappers = sendTwo(FrameworkFactory.getInstance().start(null, RuntimeEnvironment.getApplication()));
		System.out.println("Sent \"a\" and \"b\". The installed bundle's receiver got: " + got(wrappers[0]));
		System.out.println("The wrapper for bundle 99 (not installed) loaded "
				+ (got(wrappers[1]) == null ? "no receiver: both were dropped." : "a receiver: " + got(wrappers[1])));
	}
}
