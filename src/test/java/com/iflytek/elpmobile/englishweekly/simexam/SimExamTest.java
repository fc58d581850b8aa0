/*
 * End-to-end Robolectric tests for the simulated spoken exam. An AppDriver launches the app and
 * moves it through the home tile, branch list, paper list and part dialog, then polls with
 * runUntil until the expected screen or view state appears. setUp fixes the shared fakes: storage
 * is mounted, every media file plays for 300 ms, and the microphone reads a loud signal. Single
 * tests change one of these, such as a silent microphone or an unplayable beep, and check how the
 * exam, report, download and cache paths react. One test drives the exam player's
 * MediaPlayerHandler directly to check the order of its status callbacks.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.apkplug.ApkPlugFrameLauncher;
import com.iflytek.elpmobile.englishweekly.simexam.component.PlayAudioView;
import com.iflytek.elpmobile.englishweekly.simexam.component.ReadReportView;
import com.iflytek.elpmobile.englishweekly.spoken.SpokenTest;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.weeklyframework.exam.model.ExamStorage;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler.MediaPlayerStatus;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Simulated spoken exams: branches, papers, downloading a paper, taking the exam, the report. */
@RunWith(RobolectricTestRunner.class)
public class SimExamTest {

	private final AppDriver app = new AppDriver();
	/**
	 * Set only by pickPart and read later by the quit test to open the downloaded list, so it is
	 * null in tests that never pick a part.
	 */
	private SimExamAreaActivity area;

	@Before
	public void setUp() {
		// Storing the running version under key_Version, and turning off alert_in_unwifi, keeps
		// the app from opening prompts that would block the driven screens.
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		PreferencesUtil.commit("alert_in_unwifi", false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 300 ms duration with no preparation delay, so prompts and
		// recordings finish quickly.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// A loud square wave: the speech stand-in hears every frame as voiced.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				// Only the high byte of each 16-bit sample is written, and its value switches
				// every 16 byte indices. Returning n makes every read come back full.
				for (int i = off; i + 1 < off + n; i += 2) {
					b[i + 1] = (byte) (i / 16 % 2 == 0 ? 0x40 : 0xc0);
				}
				return n;
			}
		});
	}

	/** The exam's activity is never destroyed here, so its plug-in bundle would stay started. */
	@After
	public void tearDown() {
		ApkPlugFrameLauncher.shutDown();
	}

	@Test
	public void anExamOfTwoPartsRunsToItsReport() throws Exception {
		// Branch 0 has a paper of two parts, so a reading answer is followed by a second,
		// button-driven answer before the report opens.
		SimExamActivity exam = openExam(0);
		answer(exam, R.id.read_button);
		answer(exam, R.id.button);
		SimExamReportActivity report = app.runUntil(SimExamReportActivity.class, 5000);
		assertEquals("7.0分", text(report, R.id.tv_score));
		assertEquals("满分 7分", text(report, R.id.tv_manfen));
		// The average line is filled in later than the score, so it is polled rather than read
		// once.
		assertTrue(app.runUntil(() -> text(report, R.id.tv_message).matches(" *平均\\d+\\.\\d分"), 5000));
		PlayAudioView mine = AppDriver.find(report.getWindow().getDecorView(), ReadReportView.class)
				.findViewById(R.id.play_my_audio);
		mine.mplayBtn.performClick();
		assertTrue(app.runUntil(mine::getPlayState, 5000));
	}

	@Test
	public void aSilentReadingOfAOnePartPaperScoresNothing() throws Exception {
		// With no audio source the recording is silent, which hides the score block and gives an
		// average of 0.
		ShadowAudioRecord.clearSource();
		answer(openExam(1), R.id.read_button);
		SimExamReportActivity report = app.runUntil(SimExamReportActivity.class, 5000);
		assertEquals(View.GONE, report.findViewById(R.id.layout_score_container).getVisibility());
		assertEquals("0", text(report, R.id.readreport_ave_score));
		assertTrue(app.runUntil(() -> text(report, R.id.report_tip_text).startsWith("平均成绩"), 5000));
	}

	@Test
	public void aBeepThatCannotPlayStillLeadsToTheRecording() throws Exception {
		// Only the beep file gets no media info, so it cannot play, while every other source still
		// reports 300 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(ExamStorage.getResourcePath()
				+ "/common/beep.mp3")) ? null : new ShadowMediaPlayer.MediaInfo(300, 0));
		answer(openExam(1), R.id.read_button);
		assertNotNull(app.runUntil(SimExamReportActivity.class, 5000));
	}

	@Test
	public void thePlayerReportsEachStatusInTurn() throws Exception {
		MediaPlayerHandler player = new MediaPlayerHandler(RuntimeEnvironment.getApplication());
		List<MediaPlayerStatus> heard = new ArrayList<>();
		player.setListener(new MediaPlayerListener() {
			public void onStatus(MediaPlayerStatus status, Object args) {
				heard.add(status);
			}

			public void onProgress(long position, long duration) {
			}
		});
		// play sets seekPending, startPlayback seeks to 0, and onSeekComplete then calls
		// startPlaying before it reports the seek, which gives Playing and then SeekComplete.
		player.play(MediaPlayerHandler.PlayType.SdCard, "/sdcard/part1/ref.mp3");
		app.run(100);
		player.release();
		// Only the first two statuses are compared, so the test does not depend on whether the
		// Release posted by release() was delivered yet.
		assertEquals(List.of(MediaPlayerStatus.Playing, MediaPlayerStatus.SeekComplete), heard.subList(0, 2));
	}

	@Test
	public void aQuitExamKeepsItsPaperUntilTheDownloadedListIsCleared() throws Exception {
		SimExamActivity exam = openExam(0);
		// The back press opens a confirm dialog, and its left button quits the exam.
		exam.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
		assertTrue(app.runUntil(exam::isFinishing, 1000));
		File paper = new File(BaseGlobalVariablesUtil.getResourcePath(), "210104");
		assertTrue(new File(paper, "paper.xml").exists());
		area.findViewById(R.id.mine).performClick();
		MySimExamActivity mine = app.runUntil(MySimExamActivity.class, 2000);
		// At least one row must show before the mine button is used, because the paper just quit
		// is in the downloaded list.
		list(mine, 1);
		mine.findViewById(R.id.mine).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		// The right dialog button confirms clearing the list, and the paper directory is deleted
		// asynchronously.
		assertTrue(app.runUntil(() -> !paper.exists(), 3000));
	}

	@Test
	public void aBrokenPaperZipIsThrownAway() throws Exception {
		PreferencesUtil.commit("key_userFirst", false);
		File zip = new File(BaseGlobalVariablesUtil.getResourcePath(), "210104/paper.zip");
		zip.getParentFile().mkdirs();
		// The zip is left empty, which is not a valid archive, so the entrance screen must delete
		// it and close without starting an exam.
		new FileOutputStream(zip).close();
		pickPart(0);
		SimExamEntranceActivity entrance = app.runUntil(SimExamEntranceActivity.class, 2000);
		assertTrue(app.runUntil(entrance::isFinishing, 5000));
		assertFalse(zip.exists());
		assertFalse(app.current() instanceof SimExamActivity);
	}

	@Test
	public void offlineTheBranchesComeFromTheCache() throws Exception {
		app.launch();
		View tile = app.runUntil(MainActivity.class, 20000).findViewById(R.id.homegrid_oral_exam);
		tile.performClick();
		// The branch count is recorded online so the cached list can be compared with it.
		int branches = list(app.runUntil(SimExamAreaActivity.class, 2000), 2).getCount();
		// Closing the resource at the end of the try block restores the connection for later
		// tests.
		try (AutoCloseable off = SpokenTest.offline()) {
			tile.performClick();
			ListView cached = app.run(100).findViewById(R.id.list);
			assertTrue(app.runUntil(() -> cached.getCount() == branches, 5000));
		}
	}

	/** Home tile, the branch, its first paper, then the paper's first part. */
	private void pickPart(int branch) throws Exception {
		app.launch();
		app.runUntil(MainActivity.class, 20000).findViewById(R.id.homegrid_oral_exam).performClick();
		area = app.runUntil(SimExamAreaActivity.class, 2000);
		click(list(area, 2), branch);
		click(list(app.runUntil(SimExamListActivity.class, 2000), 1), 0);
		// The paper's parts are offered in a dialog, and the first part is chosen from its list.
		click(AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 0);
	}

	private SimExamActivity openExam(int branch) throws Exception {
		pickPart(branch);
		// Opening the exam can take a download and unpacking first, hence the 20 s wait.
		SimExamActivity exam = app.runUntil(SimExamActivity.class, 20000);
		assertNotNull(exam);
		return exam;
	}

	/** Waits for the record button, speaks for 3 s, then taps it to end the recording. */
	private void answer(Activity exam, int button) throws Exception {
		assertTrue(app.runUntil(() -> exam.findViewById(button) != null
				&& exam.findViewById(button).getVisibility() == View.VISIBLE, 30000));
		// The sleep is in real time, not a driven step, so the recording gathers about three
		// seconds of microphone input.
		Thread.sleep(3000);
		exam.findViewById(button).performClick();
	}

	private ListView list(Activity screen, int rows) throws Exception {
		ListView list = screen.findViewById(R.id.list);
		// Waits for at least rows rows, not exactly that many.
		assertTrue(app.runUntil(() -> list.getAdapter().getCount() >= rows, 5000));
		return list;
	}

	private static void click(ListView list, int row) {
		// Builds the row view from the adapter with no recycled view and passes the row as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
