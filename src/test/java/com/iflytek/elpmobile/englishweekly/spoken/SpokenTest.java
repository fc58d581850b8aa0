/*
 * Drives the app under Robolectric from sign-in to the spoken exercise screen, then checks the
 * scores of practice lines, the dialogue test and the paragraph test. The Page shadow runs page
 * scripts in place of WebView. A file: load posts a run on the main looper; that run reads the
 * sentence text through the page's EnglishWeekly interface and hands it to CommunicateInterface. A
 * later onEvalResult call on the paragraph page is forwarded as a local score. The static helpers
 * signIn, offline and speak change process-wide state: stored preferences, the default
 * ProxySelector and the ShadowAudioRecord source. Every test enters through practise, and speak
 * must be called before recording whenever a nonzero score is expected.
 */
package com.iflytek.elpmobile.englishweekly.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Picture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.ui.DialogTestActivity;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.ui.PaperContentActivity;
import com.iflytek.elpmobile.englishweekly.ui.PaperListActivity;
import com.iflytek.elpmobile.englishweekly.ui.ParagraphTestActivity;
import com.iflytek.elpmobile.englishweekly.ui.SpokenExerciseActivity;
import com.iflytek.elpmobile.englishweekly.ui.TalkEntranceActivity;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.CryptoUtils;

import standin.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Spoken practice, the dialogue test and the paragraph test, scored by the speech stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpokenTest.Page.class)
public class SpokenTest {

	/**
	 * Runs the scripts of assets/HtmlModel/*.html, which Robolectric's WebView does not: on load the
	 * text goes to CommunicateInterface.setSynthText and the load is reported; paragraph_oral.html
	 * hands a new result on to setLocalScore. A page capture is a blank picture.
	 */
	@Implements(WebView.class)
	public static class Page extends ShadowWebView {
		/**
		 * URL of the last file: page loaded. It starts empty, so the endsWith checks below fail
		 * until some page has loaded.
		 */
		private String page = "";

		@Implementation
		protected void loadUrl(String url) {
			// The superclass call keeps ShadowWebView's own record of the loaded URL, which other
			// shadow queries read.
			super.loadUrl(url);
			if (url.startsWith("file:")) {
				page = url;
				// Posting the run lets loadUrl return before the callbacks fire, as a real page
				// finishes loading later than the call.
				new Handler(Looper.getMainLooper()).post(() -> run(null));
			} else if (page.endsWith("paragraph_oral.html") && url.contains("onEvalResult(") && !url.endsWith("'');")) {
				// The argument starts 13 characters after "onEvalResult(", which is exactly that
				// marker's length, and ends before the last ", '" that opens the second argument.
				// For onEvalResult({"TotalScore":80}, 'x'); this leaves {"TotalScore":80}. Calls
				// whose last argument is an empty quoted string are skipped by the condition
				// above.
				run(url.substring(url.indexOf("onEvalResult(") + 13, url.lastIndexOf(", '")));
			}
		}

		/** The page's onload script, or with a result its onEvalResult. */
		private void run(String result) {
			try {
				if (result != null) {
					// TotalScore is read as a double and passed together with the whole JSON text.
					// call matches setLocalScore by name and two arguments, and reflection unboxes
					// the Double for a double parameter.
					call("CommunicateInterface", "setLocalScore", new JSONObject(result).getDouble("TotalScore"), result);
					return;
				}
				// Fires the client's page-load callbacks first, so the app has seen the load
				// before setSynthText arrives.
				performSuccessfulPageLoadClientCallbacks();
				String url = (String) call("EnglishWeekly", "jsGetTTSUrl");
				// A value starting with "/" is read as a local file path, and anything else is
				// opened as a URL. Both are decoded as UTF-8.
				String json = url.startsWith("/") ? new String(Files.readAllBytes(new File(url).toPath()), "UTF-8")
						: new String(new URL(url).openStream().readAllBytes(), "UTF-8");
				// A leading byte-order mark is removed first, because JSONObject does not accept
				// it before the opening brace.
				JSONArray s = new JSONObject(json.replace("\uFEFF", "")).getJSONArray("Sentences");
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < s.length(); i++) {
					// Sentences are joined with single spaces after a leading tag of the form
					// [word:] is removed, so [A:]Hi and [B:]Hello become "Hi Hello".
					text.append(i > 0 ? " " : "").append(s.getJSONObject(i).getString("Text").replaceAll("^\\[\\w+:\\]", ""));
				}
				call("CommunicateInterface", "setSynthText", text.toString());
				// talkshow.html pages report completion through jsOnLoadCompleted, and every other
				// page through onLoadCompleted.
				call("EnglishWeekly", page.endsWith("talkshow.html") ? "jsOnLoadCompleted" : "onLoadCompleted");
			} catch (Exception e) {
				// The runnable posted to the Handler cannot throw checked exceptions, so any
				// failure is rethrown unchecked and stops the test.
				throw new RuntimeException(e);
			}
		}

		private Object call(String object, String name, Object... args) throws Exception {
			Object o = getJavascriptInterface(object);
			for (Method m : o.getClass().getMethods()) {
				// A page reaches only the methods marked for it (API 17 and up).
				if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
					return m.invoke(o, args);
				}
			}
			throw new NoSuchMethodException(name);
		}

		@Implementation
		protected Picture capturePicture() {
			Picture p = new Picture();
			// Gives a 320x240 picture filled white, so code that draws or measures the capture
			// gets real dimensions.
			p.beginRecording(320, 240).drawColor(Color.WHITE);
			p.endRecording();
			return p;
		}
	}

	/** Signs in on the next start with a stored account of the server stand-in. */
	public static void signIn() {
		// Login type 0, with the mail stored as is and the password passed through
		// CryptoUtils.encrypt before it is stored.
		PreferencesUtil.commit("key_loginType", 0);
		PreferencesUtil.commit("key_userMail", "lily@mail.example");
		PreferencesUtil.commit("key_userPwd", CryptoUtils.encrypt("abcdef"));
	}

	/** Until closed, every connection is refused, as with no network. */
	public static AutoCloseable offline() {
		return offline(null);
	}

	/** Until closed, connections to the host (to every host when null) are refused. */
	public static AutoCloseable offline(String host) {
		// The current default is captured first, so close can restore it and unmatched hosts can
		// still go through it.
		ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Matching URIs get a SOCKS proxy on local port 1, so the connection attempt fails
				// instead of reaching the host. Other URIs fall through to the saved selector.
				return host == null || host.equals(uri.getHost())
						? List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1))) : online.select(uri);
			}

			// Left empty: the caller's connection still fails with its own IOException.
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// Closing restores the selector saved at this call, so nested offline calls must be closed
		// in reverse order.
		return () -> ProxySelector.setDefault(online);
	}

	/** From now on the microphone hears a voice (a 300 Hz tone) instead of silence. */
	public static void speak() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter is kept across reads, so the tone continues from one buffer to
			// the next without a jump.
			int t;

			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				// Writes 16-bit samples little-endian, low byte first. With an odd n the last byte
				// is left untouched, but n is still returned.
				for (int i = 0; i + 1 < n; i += 2, t++) {
					// Amplitude is 4000 out of 32767. At t = 0 the sample is 0, and the phase
					// advances 1/8.5 radian per sample, which is about 53 samples per cycle.
					short s = (short) (4000 * Math.sin(t / 8.5));
					b[off + i] = (byte) s;
					b[off + i + 1] = (byte) (s >> 8);
				}
				return n;
			}
		});
	}

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own driver.
	 */
	private final AppDriver app = new AppDriver();

	/** Signed in, opens the spoken resource (0 paragraph, 1 dialogue) of paper 2101 for practice. */
	private SpokenExerciseActivity practise(int choice) throws Exception {
		return practise(choice, false);
	}

	/** As above; with leaveAndReturn the entrance is paused and resumed while its files download. */
	private SpokenExerciseActivity practise(int choice, boolean leaveAndReturn) throws Exception {
		// key_Version is set to the running version name before launch.
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		signIn();
		// External storage is reported as mounted before the app starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 4500 ms duration and no preparation delay, so players
		// prepare at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4500, 0));
		app.launch();
		MainActivity main = app.runUntil(MainActivity.class, 8000);
		main.startActivity(new Intent(main, PaperListActivity.class).putExtra("actionType", 0).putExtra("branchOfficeId", "21"));
		ListView papers = app.runUntil(PaperListActivity.class, 2000).findViewById(R.id.collect_paper_list);
		// At least two rows are needed, because the row at index 1 is clicked next.
		assertTrue(app.runUntil(() -> papers.getChildCount() > 1, 5000));
		papers.performItemClick(papers.getChildAt(1), 1, 1);
		ListView types = app.runUntil(PaperContentActivity.class, 2000).findViewById(R.id.list_box);
		assertTrue(app.runUntil(() -> types.getAdapter() != null, 5000));
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			View row = types.getAdapter().getView(i, null, types);
			// Clicks each row whose first resource has questionType 1. The latest dialog is then
			// read for the list of choices.
			if (((List<BaseResourceInfo>) row.getTag()).get(0).questionType == 1) {
				row.performClick();
			}
		}
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exam_list);
		// choice serves as both the position and the id: 0 for the paragraph, 1 for the dialogue.
		choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
		TalkEntranceActivity entrance = app.runUntil(TalkEntranceActivity.class, 2000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick(); // download on mobile data
		// Pausing and resuming while the files are still downloading is the case the
		// screen-counting test checks.
		if (leaveAndReturn) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(entrance);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(entrance);
		}
		SpokenExerciseActivity practice = app.runUntil(SpokenExerciseActivity.class, 8000);
		// Another 500 ms of app time passes before the screen is handed to the caller.
		app.run(500);
		return practice;
	}

	/**
	 * Starts recording, lets the app clock run for millis, then stops with a second click on the
	 * same button.
	 */
	private void record(View button, long millis) throws Exception {
		button.performClick();
		app.run(millis);
		button.performClick();
	}

	@Test
	public void practiceScoresEachLineSpeechAboveSilenceAndACancelLetsTheNextStart() throws Exception {
		SpokenExerciseActivity practice = practise(0);
		ListView lines = AppDriver.find(practice.getWindow().getDecorView(), ListView.class);
		assertEquals(2, lines.getCount());
		View line = lines.getChildAt(0);
		assertEquals("My school is big and beautiful.", ((TextView) line.findViewById(R.id.spoken_exercise_res)).getText().toString());
		TextView score = line.findViewById(R.id.exercise_score);
		// With the default silent microphone, the recording is expected to score 0.
		record(line.findViewById(R.id.footerbar_exercise_record), 1500);
		assertTrue(app.runUntil(score::isShown, 5000));
		assertEquals("0", score.getText().toString());

		speak();
		line.findViewById(R.id.footerbar_exercise_record).performClick();
		app.run(500);
		line.findViewById(R.id.footerbar_exercise_play).performClick(); // cancels the evaluation
		// Clearing the text means the wait below only sees a score written by the next recording.
		score.setText("");
		record(line.findViewById(R.id.footerbar_exercise_record), 1500);
		assertTrue(app.runUntil(() -> score.getText().length() > 0, 5000));
		assertTrue(Integer.parseInt(score.getText().toString()) > 0);
		assertTrue(line.findViewById(R.id.exercise_myrecord_layout).isShown());
	}

	@Test
	public void theDialogueTestSwapsRolesAndShowsTheAverage() throws Exception {
		SpokenExerciseActivity practice = practise(1);
		speak();
		practice.findViewById(R.id.exercise_test).performClick();
		DialogTestActivity test = app.runUntil(DialogTestActivity.class, 2000);
		View mic = test.findViewById(R.id.dialog_mic_btn);
		// Counts the turns on which the mic was offered; the dialogue is expected to give two.
		int turns = 0;
		// At most 60 rounds of 500 ms, 30 s of app time, stopping as soon as the latest dialog has
		// a score view.
		for (int t = 0; t < 60 && ShadowDialog.getLatestDialog().findViewById(R.id.oral_score) == null; t++) {
			app.run(500);
			PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (guide != null && guide.isShowing()) {
				// A guide popup that is showing is tapped away, so the mic beneath can be reached.
				guide.getContentView().findViewById(R.id.guide_img).performClick();
			}
			if (mic.isShown() && mic.isClickable()) {
				// 1.5 s of tone is recorded before the mic is clicked again to end the turn.
				app.run(1500);
				mic.performClick();
				turns++;
			}
		}
		assertEquals(2, turns);
		TextView total = ShadowDialog.getLatestDialog().findViewById(R.id.oral_score);
		assertTrue(Integer.parseInt(total.getText().toString()) > 0);
	}

	@Test
	public void leavingTheEntranceWhileItsFilesDownloadStartsNoSecondDownload() throws Exception {
		List<Activity> screens = new ArrayList<>();
		// Counts exercise screens as they are created, so a second download that opens the screen
		// again shows up as a second entry.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
				if (a instanceof SpokenExerciseActivity) {
					screens.add(a);
				}
			}

			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
			public void onActivityDestroyed(Activity a) {}
		});
		StandInServer.start();
		// The pace is set for one file before the run and reset to 0 in the finally block, so it
		// is restored even when the assertion fails.
		StandInServer.pace("/weeklyResource/210103/question.mp3", 8000);
		try {
			practise(0, true);
			// Three more seconds of app time give any second download the chance to open another
			// screen.
			app.run(3000);
			assertEquals(1, screens.size()); // one download, so one exercise screen
		} finally {
			StandInServer.pace("/weeklyResource/210103/question.mp3", 0);
		}
	}

	@Test
	public void withoutANetworkTheDialogueTestOnlyAsksForOneAndOutlastsAPause() throws Exception {
		SpokenExerciseActivity practice = practise(1);
		ConnectivityManager connectivity = (ConnectivityManager) practice.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app's connectivity checks see no network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		practice.findViewById(R.id.exercise_test).performClick();
		DialogTestActivity test = app.runUntil(DialogTestActivity.class, 2000);
		app.run(300);
		// The pause and resume check that the dialog shown after 300 ms still shows once the
		// screen comes back.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(test);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(test);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 请检查您的网络~
	}

	@Test
	public void leavingRightAfterContinuousPlayLeavesNothingPlaying() throws Exception {
		SpokenExerciseActivity practice = practise(0);
		synchronized ("locker") { // the screen's player lock: the play thread waits for it
			practice.findViewById(R.id.exercise_play).performClick();
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(practice);
		}
		Thread.sleep(500); // the play thread runs its course
		app.run(200);
		// mediaPlayer is read as a static field, hence get(null). The check passes when there is
		// no player or when the player is not playing.
		Field player = SpokenExerciseActivity.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		MediaPlayer left = (MediaPlayer) player.get(null);
		assertTrue(left == null || !left.isPlaying());
	}

	@Test
	public void theParagraphTestRecordsThePageTextAndShowsTheScore() throws Exception {
		SpokenExerciseActivity practice = practise(0);
		speak();
		practice.findViewById(R.id.exercise_test).performClick();
		ParagraphTestActivity test = app.runUntil(ParagraphTestActivity.class, 2000);
		app.run(2000); // the page loads and recording starts
		// This click ends the turn. The page's onEvalResult call then reaches setLocalScore
		// through the Page shadow.
		test.findViewById(R.id.para_mic_btn).performClick();
		assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.oral_score) != null, 5000));
		TextView total = ShadowDialog.getLatestDialog().findViewById(R.id.oral_score);
		assertTrue(Integer.parseInt(total.getText().toString()) > 0);
	}
}
