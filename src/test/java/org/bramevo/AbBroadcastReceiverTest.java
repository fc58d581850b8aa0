package org.bramevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.apkplug.app.FrameworkFactory;
import org.apkplug.app.FrameworkInstance;
import org.bramevo.BroadCastHandler.AbBroadcastReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Broadcasts to the host-side wrapper reach the receiver its bundle's loader gives, in the plug-in
 * framework stand-in, and start the bundle; a wrapper for a bundle id that is not installed drops them.
 */
@RunWith(RobolectricTestRunner.class)
public class AbBroadcastReceiverTest {

	@Test
	public void broadcastsReachTheInstalledBundlesReceiverStartingTheBundle() throws Exception {
		FrameworkInstance framework = FrameworkFactory.getInstance().start(null, RuntimeEnvironment.getApplication());
		AbBroadcastReceiver[] wrappers = PlugBroadcastExample.sendTwo(framework);
		assertEquals(Arrays.asList("a", "b"), PlugBroadcastExample.got(wrappers[0]));
		assertEquals(Bundle.ACTIVE, framework.getBundle(1).getState());
		assertNull(PlugBroadcastExample.got(wrappers[1]));
	}
}
