/*
 * Drives the app's mine tab through Robolectric. Each test reaches the tab with mine, which starts
 * the app through RankTest.start and clicks the tab. It then clicks one entry and checks the
 * screen, toast, web page or file that follows. AppDriver runs the main looper between steps, and
 * its runUntil waits for an activity or a condition within a time limit. The download test alone
 * waits with waitFor, which idles the looper itself so that the installer intent stays queued for
 * the test to read.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.android.feedback.FeedbackActivity;
import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.apk_3rd.Apk3rdActivity;
import com.iflytek.elpmobile.englishweekly.apk_3rd.Apk3rdConst;
import com.iflytek.elpmobile.englishweekly.integral.RankTest;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The "mine" tab and what it opens: settings, share, help, about, feedback, recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own driver.
	 */
	private final AppDriver app = new AppDriver();

	/**
	 * Starts the app with the given account mail (null in all but the feedback test) and opens the
	 * mine tab. It then runs the looper 200 ms so the tab's click is handled before the caller
	 * looks up its views.
	 */
	private MainActivity mine(String mail) throws Exception {
		MainActivity main = RankTest.start(app, mail);
		main.findViewById(R.id.mainmenu_mypage).performClick();
		app.run(200);
		return main;
	}

	@Test
	public void theSwitchesAreSavedAndShownAsSavedNextTime() throws Exception {
		MainActivity main = mine(null);
		CheckBox wifi = main.findViewById(R.id.wifi_setting), exam = main.findViewById(R.id.simexam_mode);
		// Defaults are wifi on and exam mode off; both are flipped, so the second read must show
		// the opposite values.
		assertTrue(wifi.isChecked());
		assertFalse(exam.isChecked());
		wifi.performClick();
		exam.performClick();
		// Logged out, my-info sends the user to the login screen with msg_key 5, which leaves the
		// tab.
		main.findViewById(R.id.mypage_myinfo).performClick();
		assertEquals(5, app.runUntil(LoginActivity.class, 2000).getIntent().getIntExtra("msg_key", 0));
		// The main screen is built again through RankTest.start, so the boxes show stored settings
		// rather than the old views' state.
		main = mine(null);
		assertFalse(((CheckBox) main.findViewById(R.id.wifi_setting)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.simexam_mode)).isChecked());
	}

	@Test
	public void sharingTheAppReportsTheResult() throws Exception {
		mine(null).findViewById(R.id.mypage_recommand).performClick();
		// Sharing opens a popup window, not a dialog, so its buttons are reached through the
		// application shadow's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechat).performClick();
		// Running the looper 300 ms lets the share result post its toast before the text is
		// checked.
		app.run(300);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsTheShippedPage() throws Exception {
		mine(null).findViewById(R.id.mypage_help).performClick();
		HelpActivity help = app.runUntil(HelpActivity.class, 2000);
		String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
		// Stripping the asset URL prefix gives the asset path. A first byte above zero proves the
		// file is shipped and not empty, since read returns -1 at end of stream.
		assertTrue(help.getAssets().open(url.replace("file:///android_asset/", "")).read() > 0);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		mine(null).findViewById(R.id.setting_aboutus).performClick();
		AboutUsActivity about = app.runUntil(AboutUsActivity.class, 2000);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void theSettingsScreenShowsTheVersionAndOpensAbout() throws Exception {
		MainActivity main = mine(null);
		main.startActivity(new Intent(main, SettingActivity.class)); // nothing in the app opens it
		SettingActivity settings = app.runUntil(SettingActivity.class, 2000);
		// The settings screen shows the same version text as the about screen, and its about
		// button must open AboutUsActivity.
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.about_version)).getText().toString());
		settings.findViewById(R.id.about_btn).performClick();
		assertNotNull(app.runUntil(AboutUsActivity.class, 2000));
	}

	@Test
	public void feedbackIsSentAndListedAgain() throws Exception {
		// Only this test starts logged in, with an account mail from RankTest.register, so the
		// feedback is sent as that user.
		mine(RankTest.register("feedback")).findViewById(R.id.setting_feedback).performClick();
		FeedbackActivity feedback = app.runUntil(FeedbackActivity.class, 2000);
		// The feedback screen comes from the Baidu library, so its views are found by type with
		// AppDriver.find rather than by id.
		AppDriver.find(feedback.getWindow().getDecorView(), EditText.class).setText("听力音频太小声");
		AppDriver.find(feedback.getWindow().getDecorView(), Button.class).performClick();
		TextView shown = (TextView) AppDriver.find(feedback.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
		// Waits up to 20 s for the sent text to appear in the conversation with its sender prefix.
		assertTrue(app.runUntil(() -> shown.getText().toString().contains("我：听力音频太小声"), 20000));
	}

	@Test
	public void aRecommendedAppIsDownloadedAndOffered() throws Exception {
		mine(null).findViewById(R.id.setting_app_recommand).performClick();
		Apk3rdActivity apps = app.runUntil(Apk3rdActivity.class, 2000);
		ListView list = apps.findViewById(R.id.recommend_list);
		// The list is filled from the network, so the test waits until the adapter exists and
		// holds exactly one entry.
		assertTrue(app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));
		// getView builds a new row for position 0. Its download button is clicked with no SD card
		// mounted, so the app refuses with NO_SDCARD.
		list.getAdapter().getView(0, null, list).findViewById(R.id.recommend_download_btn).performClick();
		app.run(200);
		assertEquals(Apk3rdConst.NO_SDCARD, ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "iflytek/apk/download/standin.words");
		// Storage is mounted and the download folder is given StatFs figures of 100 blocks each,
		// so the second attempt passes the storage checks.
		ShadowStatFs.registerStats(apk.getParentFile(), 100, 100, 100);
		// The served bytes are fetched directly so the finished file can be compared with them.
		byte[] served = new URL("http://cdn.example/apk/words.apk").openStream().readAllBytes();
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), Arrays.copyOf(served, 100)); // left by a broken download: the rest is asked for
		list.getAdapter().getView(0, null, list).findViewById(R.id.recommend_download_btn).performClick();
		// waitFor is used, not runUntil, so the started installer intent is left queued and can be
		// read on the next line.
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK MIME type marks an install request. After the resumed download, the file must
		// equal the served bytes in full, not the 100-byte prefix plus a repeat.
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	/** Runs the main looper without opening the screens started meanwhile (an installer is not one of the app's). */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
		// Each pass advances 100 ms of looper time and sleeps 20 ms of real time for background
		// threads. With 20000 ms that is at most 200 passes. The condition is read once more after
		// the loop, so success on the last pass still counts.
		for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}
}
