/*
 * Tests self-update, the promo dialog and analytics, each starting from RankTest.start, which
 * launches the app to MainActivity. Robolectric creates no service when the app calls
 * startService, so start() takes queued intents from the shadow application and builds the service
 * itself. dialog() polls the shown dialogs until one matches a title or the promo image. The tests
 * wait on started activities, toasts or log lines for up to 20 s.
 */
package com.iflytek.elpmobile.englishweekly.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.analytics.AnalyticsService;
import com.iflytek.elpmobile.englishweekly.common.analytics.AnalyticsUtil;
import com.iflytek.elpmobile.englishweekly.common.appupdate.DownloaderService;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateDialog;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateInfo;
import com.iflytek.elpmobile.englishweekly.integral.RankTest;
import com.iflytek.elpmobile.englishweekly.ui.BannerWebActivity;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.ui.MyPageTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Services the app runs by itself or from the "mine" tab: updates, promos, usage analytics. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	private final AppDriver app = new AppDriver();

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedCheckedAndInstalled() throws Exception {
		MainActivity main = RankTest.start(app, null);
		// The update dialog shown at start is kept so the later lookup can skip it and find the
		// second one.
		Dialog silent = dialog("升级提示", null); // the check at start
		silent.findViewById(R.id.dialog_right).performClick(); // 以后再说
		main.findViewById(R.id.mainmenu_mypage).performClick();
		// The manual check on the mine tab brings up a second update dialog.
		main.findViewById(R.id.setting_check_update).performClick();
		dialog("升级提示", silent).findViewById(R.id.dialog_left).performClick(); // 现在升级
		// This runs the DownloaderService intent the app queued when the update was accepted.
		start(DownloaderService.class);
		assertTrue(MyPageTest.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 20000));
		// The install shows up as the next started activity with the APK MIME type.
		assertEquals("application/vnd.android.package-archive", shadowOf(app()).getNextStartedActivity().getType());
	}

	@Test
	public void aPackageWithTheWrongMd5IsNotInstalled() throws Exception {
		UpdateInfo info = new UpdateInfo();
		info.setAppVersion("9.9");
		// A fixed MD5 that the test expects the downloaded package not to match.
		info.setMD5("0123456789abcdef0123456789abcdef");
		File apk = new File(EnglishWeeklyApplication.APP_PATH + "/download/EnglishWeekly_Android_9.9.apk");
		apk.getParentFile().mkdirs();
		// The reply is ignored; the call only ensures StandInServer is running before the
		// download.
		RankTest.get("c=AdvertisingController&a=getNotice"); // the server stand-in is up
		// The service is built directly with the extras it reads: url, filePath and the
		// UpdateInfo.
		Robolectric.buildService(DownloaderService.class, new Intent().putExtra("url", "http://cdn.example/apk/update.apk")
				.putExtra("filePath", apk.getPath()).putExtra("UpdateInfo", info)).create().startCommand(0, 1);
		// After the failed check, the toast is shown, no install starts and the downloaded file is
		// deleted.
		assertTrue(MyPageTest.waitFor(() -> "文件解析错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(apk.exists());
	}

	@Test
	public void aForcedUpdateQuitsTheAppOnBack() throws Exception {
		MainActivity main = RankTest.start(app, null);
		UpdateInfo info = new UpdateInfo();
		info.setUpdateType(UpdateInfo.UPDATE_TYPE_FORCE);
		new UpdateDialog(main, info, null).showDialog();
		// Back on a FORCE-type update dialog finishes the activity behind it.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void thePromoIsShownOnceAndOpensItsPage() throws Exception {
		RankTest.start(app, null);
		// With a null title, dialog() matches the promo by its activity_iamge view.
		Dialog promo = dialog(null, null);
		promo.findViewById(R.id.activity_iamge).performClick();
		BannerWebActivity web = app.runUntil(BannerWebActivity.class, 2000);
		// The promo page URL the app built is the last one loaded into the banner WebView.
		assertEquals("http://main.example/rewardStrategy/goldStrategy.html?width=320",
				shadowOf((WebView) web.findViewById(R.id.banner_wbeview)).getLastLoadedUrl());
		// Each start shows its own update dialog. Waiting for one other than the first shows that
		// the second start has run.
		Dialog update = dialog("升级提示", null);
		RankTest.start(app, null);
		dialog("升级提示", update);
		app.run(10000);
		// dialog() keeps the last match among the shown dialogs, so this returns the first promo
		// only if no new promo was shown in the 10 s run.
		assertEquals(promo, dialog(null, null));
	}

	@Test
	public void thePlaceAndTheUsageLogArePosted() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		// A fixed GPS last-known location is given for the place report.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MainActivity main = RankTest.start(app, null);
		start(AnalyticsService.class); // the first start sends the place
		// The first-start flag turning false shows the first-start work finished.
		assertTrue(app.runUntil(() -> !AnalyticsUtil.isFirstStart(main, AnalyticsUtil.SHARED_FIRST_START), 20000));
		main.recreate(); // the log is written when the home screen goes, and sent when it comes back
		app.run(200);
		start(AnalyticsService.class);
		// Success is read from the AnalyticsService log line, since nothing else in the test shows
		// the post.
		assertTrue(app.runUntil(() -> ShadowLog.getLogsForTag("AnalyticsService").stream()
				.anyMatch(l -> l.msg.equals("post log success")), 20000));
	}

	/** Robolectric creates no service for startService: runs the next one of that class the app started. */
	private static void start(Class<? extends android.app.Service> service) {
		// The loop skips intents for other services. If none of this class is queued,
		// getNextStartedService returns null and getComponent throws NullPointerException.
		Intent intent;
		do {
			intent = shadowOf(app()).getNextStartedService();
		} while (!service.getName().equals(intent.getComponent().getClassName()));
		// startCommand(0, 1) means no flags and start id 1.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}

	/** Waits for a dialog other than the given one, with that title, or (title null) the promo. */
	private Dialog dialog(String title, Dialog not) throws Exception {
		// A one-element array lets the lambda store its result, since it can only capture
		// effectively final locals.
		Dialog[] found = new Dialog[1];
		app.runUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView t = d.findViewById(R.id.title);
				// A dialog matches when it is not the excluded one and either has the promo image
				// (title null) or a title view with exactly that text.
				if (d != not && (title == null ? d.findViewById(R.id.activity_iamge) != null
						: t != null && title.equals(t.getText().toString()))) {
					found[0] = d;
				}
			}
			// runUntil stops once a match is stored; on a 20 s timeout, the assertNotNull below
			// fails.
			return found[0] != null;
		}, 20000);
		assertNotNull(found[0]);
		return found[0];
	}
}
