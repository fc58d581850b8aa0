/*
 * Covers start-up routing. On first run SplashActivity shows the SoftEnterPage guide, and passing
 * it stores the version name under key_Version; when that key already matches the app version, a
 * launch goes straight to MainActivity. Each test seeds preferences before app.launch, then waits
 * for a screen with runUntil. The banner test reads BannerHomePage's advert manager by reflection
 * to check what a late reply does after the main screen is destroyed. The tab test clicks each
 * bottom-bar button and checks the matching page view.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.analytics.AnalyticsUtil;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.integral.IntegralRankHead;
import com.iflytek.elpmobile.englishweekly.talkbar.view.TalkBarPage;
import com.iflytek.elpmobile.englishweekly.ui.component.BannerHomePage;
import com.iflytek.elpmobile.englishweekly.ui.component.MyPage;
import com.iflytek.elpmobile.englishweekly.ui.component.SoftEnterPage;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Starting the app: the first-run guide, later starts, and the home screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final AppDriver app = new AppDriver();

	@Test
	public void firstStartShowsTheGuideThenTheHomeScreen() throws Exception {
		app.launch();
		// The guide is detected by finding a SoftEnterPage in the current window within 8 s. Only
		// then is the current screen checked to be the splash.
		assertTrue(app.runUntil(() -> AppDriver.find(app.current().getWindow().getDecorView(),
				SoftEnterPage.class) != null, 8000));
		assertTrue(app.current() instanceof SplashActivity);
		app.passGuide();
		assertTrue(app.runUntil(MainActivity.class, 2000) instanceof MainActivity);
		// Passing the guide records the running version name, which later launches compare
		// against.
		assertEquals(AppInfo.getVersionName(RuntimeEnvironment.getApplication()),
				PreferencesUtil.getString("key_Version", ""));
	}

	@Test
	public void laterStartGoesStraightToTheHomeScreen() throws Exception {
		// Storing the current version marks the guide as seen, so launch skips it.
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		app.launch();
		MainActivity main = app.runUntil(MainActivity.class, 20000);
		assertNotNull(main);
		assertNull(AppDriver.find(main.getWindow().getDecorView(), SoftEnterPage.class));
	}

	@Test
	public void aBannerReplyAfterTheHomeScreenClosedStartsNoTimer() throws Exception {
		StandInServer.start();
		String banners = "/Weekly/index.php?c=BannerController&a=getNewBannerInfo&size=214&os=a";
		// The banner request is slowed with pace so its reply arrives after the main screen is
		// torn down below.
		StandInServer.pace(banners, 200);
		try {
			PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
			app.launch();
			MainActivity main = app.runUntil(MainActivity.class, 20000);
			// mAdvManager is read by reflection through field; the manager object is kept, so it
			// can still be inspected after the screen is destroyed.
			Object manager = field(AppDriver.find(main.getWindow().getDecorView(), BannerHomePage.class), "mAdvManager");
			Instrumentation screen = InstrumentationRegistry.getInstrumentation();
			// Pause, stop and destroy are called in lifecycle order while the banner request is
			// still pending.
			screen.callActivityOnPause(main);
			screen.callActivityOnStop(main);
			screen.callActivityOnDestroy(main);
			assertNull(field(manager, "mImageSwitcher")); // the reply is still on its way
			assertTrue(app.runUntil(() -> field(manager, "mImageSwitcher") != null, 60000));
			// The late reply still builds the image switcher, but no timer may be started for a
			// screen that is already destroyed.
			assertNull(field(manager, "mTimer"));
		} finally {
			// Resetting the pace to 0 in finally keeps the delay from slowing later tests, even
			// when an assertion fails.
			StandInServer.pace(banners, 0);
			new File(AnalyticsUtil.getAnalyticsPath(RuntimeEnvironment.getApplication())).delete(); // the closed screen's usage log
		}
	}

	/**
	 * Reads a field declared on the owner's own class by reflection. getDeclaredField does not
	 * search superclasses. A missing field becomes an AssertionError, so lambdas can call it
	 * without handling checked exceptions.
	 */
	private static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void anUnknownStoredLoginTypeDoesNotHoldTheSplash() throws Exception {
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		// The stored login type is 7; launch must still reach the main screen within 20 s.
		PreferencesUtil.commit("key_loginType", 7);
		app.launch();
		assertNotNull(app.runUntil(MainActivity.class, 20000));
	}

	@Test
	public void theBottomBarShowsEachPage() throws Exception {
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		app.launch();
		MainActivity main = app.runUntil(MainActivity.class, 20000);
		View root = main.getWindow().getDecorView();
		assertShown(AppDriver.find(root, BannerHomePage.class));
		// tabs and pages are parallel arrays: clicking tabs[i] must show a view of type pages[i].
		// Home comes last, so the loop ends on the starting page.
		int[] tabs = { R.id.mainmenu_mypage, R.id.mainmenu_talkbar, R.id.mainmenu_rank, R.id.mainmenu_home };
		Class<?>[] pages = { MyPage.class, TalkBarPage.class, IntegralRankHead.class, BannerHomePage.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			app.run(300);
			// asSubclass narrows Class<?> to a View subtype for AppDriver.find, and throws
			// ClassCastException if a listed page is not a View.
			View page = AppDriver.find(root, pages[i].asSubclass(View.class));
			assertShown(page);
		}
	}

	/**
	 * A page counts as shown only when it is found and its visibility is VISIBLE.
	 */
	private static void assertShown(View page) {
		assertNotNull(page);
		assertEquals(View.VISIBLE, page.getVisibility());
	}
}
