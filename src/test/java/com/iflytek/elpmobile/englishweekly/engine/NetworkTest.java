/*
 * Tests the network layer against StandInServer after launching to the home screen. The banner
 * pager must show two dots, and swiping to and tapping the second banner opens a web page.
 * ZipDownloader must fetch, report progress and unzip a paper, then report failure for a missing
 * file. The listener records each callback as an "id event" string, and the assertions read the
 * order of that list.
 */
package com.iflytek.elpmobile.englishweekly.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.BannerWebActivity;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.network.ZipDownloader;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The network layer against the server stand-in: the home banner and a zip download. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private final AppDriver app = new AppDriver();

	private MainActivity home() throws Exception {
		// The current version name is stored before launch, as the other test classes do.
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		app.launch();
		return app.runUntil(MainActivity.class, 20000);
	}

	@Test
	public void theHomeBannerLoadsFromTheStandIn() throws Exception {
		MainActivity main = home();
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.tip_layout);
		// Two tip dots mean the pager holds both banners from the server.
		assertTrue(app.runUntil(() -> dots.getChildCount() == 2, 10000));
		// The second banner the stand-in serves opens a web page (the offline banners do not).
		View banner = main.findViewById(R.id.img_switcher);
		// The first touch swipes right to left onto the second banner; the second, with equal
		// start and end x, taps it.
		touch(banner, 300, 100);
		touch(banner, 100, 100);
		BannerWebActivity web = app.runUntil(BannerWebActivity.class, 2000);
		// The web screen is opened with an http uri extra.
		assertTrue(web.getIntent().getStringExtra("uri").startsWith("http://"));
	}

	@Test
	public void aZipDownloadsWithProgressAndUnzips() throws Exception {
		home();
		// CopyOnWriteArrayList is used because callbacks may be added off the test thread while
		// runUntil reads the list.
		List<String> events = new CopyOnWriteArrayList<>();
		String zip = BaseGlobalVariablesUtil.getZipPath() + File.separator + "2101.zip";
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzipped");
		ZipDownloader.OnZipDownloadListener listener = new ZipDownloader.OnZipDownloadListener() {
			public void onDownloadStart(String id) {
				events.add(id + " start");
			}

			public void onDownloadProgress(String id, int progress) {
				events.add(id + " " + progress);
			}

			public void onDownloadComplete(String id) {
				events.add(id + " done");
			}

			public void onDownloadFailed(String id) {
				events.add(id + " failed");
			}

			// Cancel is not expected, so it is left unrecorded.
			public void onDownloadCancel(String id) {
			}

			public void onUnZipComplete(String id) {
				events.add(id + " unzipped");
			}

			public void onUnZipFailed(String id) {
				events.add(id + " unzip failed");
			}
		};
		// Paced to take about 3 s, so the 1 s progress timer reports a share past 0 %.
		StandInServer.pace("/zip/paper/2101.zip?paced", 6000);
		new ZipDownloader("http://resource.weekly.example/zip/paper/2101.zip?paced", "2101", zip, out.getPath(), listener)
				.startDownload();
		// The test waits up to 20 s for the unzip to finish.
		assertTrue(app.runUntil(() -> events.contains("2101 unzipped"), 20000));
		// Start, progress reports (percent, past 0 % before the end), download done, then unzipped.
		assertEquals("2101 start", events.get(0));
		// At least one event between start and done must be a progress from 1 to 99. The pattern
		// matches "2101 42" but not "2101 0" or "2101 100".
		assertTrue(events.toString(), events.subList(1, events.indexOf("2101 done")).stream().anyMatch(e -> e.matches("2101 ([1-9]\\d?)")));
		// The list ends with done followed by unzipped.
		assertEquals("[2101 done, 2101 unzipped]", events.subList(events.size() - 2, events.size()).toString());
		// The archive unpacked a 210101 directory into the output folder.
		assertTrue(new File(out, "210101").isDirectory());

		// The same zip path and output folder are reused; the id none keeps its events apart from
		// 2101's.
		new ZipDownloader("http://resource.weekly.example/zip/paper/none.zip", "none", zip, out.getPath(), listener)
				.startDownload();
		assertTrue(app.runUntil(() -> events.contains("none failed"), 10000));
		assertFalse(events.contains("none unzipped"));
		// Only the first download produced an unzip event.
		assertEquals(1, events.stream().filter(e -> e.endsWith("unzipped")).count());
	}

	/**
	 * Sends a down at fromX and an up 100 ms later at toX, both at y 50. Equal x gives a tap, and
	 * different x gives a horizontal swipe.
	 */
	private static void touch(View view, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}
}
