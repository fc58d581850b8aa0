package org.bramevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bramevo.BroadCastHandler.AbBroadcastReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tengxin.PlugBundle;
import org.tengxin.PlugInfo;
import org.tengxin.PlugModule;

/** A broadcast to the host-side wrapper reaches the plug-in receiver its bundle's loader gives. */
@RunWith(RobolectricTestRunner.class)
public class AbBroadcastReceiverTest {

	/** The plug-in's receiver; only the bundle's loader knows it as "plugin.Receiver". */
	public static class PlugReceiver extends BroadcastReceiver {
		static final List<PlugReceiver> made = new ArrayList<>();
		final List<String> got = new ArrayList<>();

		public PlugReceiver() {
			made.add(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			got.add(intent.getStringExtra("n"));
		}
	}

	@Test
	public void broadcastsReachTheBundlesReceiverStartingTheBundle() {
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				if (name.equals("plugin.Receiver")) return PlugReceiver.class;
				throw new ClassNotFoundException(name);
			}
		};
		PlugInfo info = new PlugInfo() {
			public long getBundleId() { return 7; }
			public PlugModule getModule() { return () -> loader; }
		};
		List<String> calls = new ArrayList<>();
		PlugBundle bundle = (PlugBundle) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PlugBundle.class}, (p, m, a) -> {
					calls.add(m.getName());
					return m.getName().equals("getState") ? 4 /* RESOLVED */
							: m.getName().equals("getInfo") ? info : null;
				});
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.name = "plugin.Receiver";
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new AbBroadcastReceiver(id -> id == 7 ? bundle : null, 7, ri),
				new IntentFilter("plug.ACTION"), Context.RECEIVER_NOT_EXPORTED);
		for (String n : new String[] {"a", "b"}) {
			app.sendBroadcast(new Intent("plug.ACTION").setPackage(app.getPackageName()).putExtra("n", n));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, PlugReceiver.made.size());
		assertEquals(Arrays.asList("a", "b"), PlugReceiver.made.get(0).got);
		assertTrue(calls.contains("start"));
	}
}
