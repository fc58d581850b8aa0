/*
 * Drives the read-aloud topic screens through AppDriver, with SpokenTest.Page as an extra shadow.
 * topics() sets the sign-in state, launches to MainActivity, stores it in main and opens the list;
 * reopen() needs main, so topics must run first. open() taps the first row of any list screen.
 * read() records for two seconds and returns the score dialog. Tests that check a positive score
 * call SpokenTest.speak() first; the records test reads once without it and sees 0.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.common.share.CustomShareBoard;
import com.iflytek.elpmobile.englishweekly.common.share.ShareEntity;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.spoken.SpokenTest;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

/** Read-aloud topics: the list, reading and scoring a topic, my records, sharing a score. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpokenTest.Page.class)
public class HotTopicTest {

	private final AppDriver app = new AppDriver();
	private MainActivity main;

	/** The topic list, opened from its home tile. */
	private ReadListActivity topics(boolean signedIn) throws Exception {
		// The current version name is stored before the launch below.
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		if (signedIn) {
			SpokenTest.signIn();
		} else {
			UserInfo.saveUserInfo(new UserInfo()); // as in a new process: no one signed in
		}
		app.launch();
		// The launch is allowed up to 8 s to reach MainActivity.
		main = app.runUntil(MainActivity.class, 8000);
		return reopen();
	}

	private ReadListActivity reopen() throws Exception {
		main.findViewById(R.id.homegrid_read).performClick();
		ReadListActivity list = app.runUntil(ReadListActivity.class, 2000);
		// The list waits for adapter rows and then runs 200 ms more, so the callers' getChildAt(0)
		// finds a laid-out view.
		assertTrue(app.runUntil(() -> rows(list).getCount() > 0, 5000));
		app.run(200);
		return list;
	}

	/**
	 * Serves both the topic list and the records list, since both use read_list.
	 */
	private static ListView rows(android.app.Activity list) {
		return list.findViewById(R.id.read_list);
	}

	private HotTopicActivity open(android.app.Activity list) throws Exception {
		rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
		HotTopicActivity topic = app.runUntil(HotTopicActivity.class, 2000);
		// The footbar showing is taken as the topic having loaded.
		assertTrue(app.runUntil(() -> topic.findViewById(R.id.footbar).isShown(), 5000));
		return topic;
	}

	/** Records the topic for two seconds; returns the score dialog. */
	private Dialog read(HotTopicActivity topic) throws Exception {
		topic.findViewById(R.id.hottopic_record_btn).performClick();
		// The indicator may not exist yet just after the tap, hence the null check before
		// isClickable.
		assertTrue(app.runUntil(() -> topic.findViewById(R.id.mic_indicator) != null
				&& topic.findViewById(R.id.mic_indicator).isClickable(), 5000));
		// After two seconds of recording, tapping the indicator stops it.
		app.run(2000);
		topic.findViewById(R.id.mic_indicator).performClick();
		// The score dialog is recognized by its share view.
		assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share) != null, 5000));
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void theListComesFromTheServerAndOpeningATopicCountsIt() throws Exception {
		ReadListActivity list = topics(false);
		TextView count = rows(list).getChildAt(0).findViewById(R.id.count);
		// The count text is a number followed by 人; for example, "12人" gives 12.
		int before = Integer.parseInt(count.getText().toString().replace("人", ""));
		String name = ((TextView) rows(list).getChildAt(0).findViewById(R.id.title)).getText().toString();
		HotTopicActivity topic = open(list);
		assertEquals(name, ((TextView) topic.findViewById(R.id.title)).getText().toString());
		topic.findViewById(R.id.back).performClick();
		list.findViewById(R.id.imageViewGoBack).performClick();
		// Reopening refetches the list, and the opened topic's count has risen by one, for example
		// from 12人 to 13人.
		assertEquals((before + 1) + "人", ((TextView) rows(reopen()).getChildAt(0).findViewById(R.id.count)).getText());
	}

	@Test
	public void offlineTheLastListIsShown() throws Exception {
		CharSequence name = ((TextView) rows(topics(false)).getChildAt(0).findViewById(R.id.title)).getText();
		try (AutoCloseable off = SpokenTest.offline()) {
			main.findViewById(R.id.homegrid_read).performClick();
			// app.run(100) returns the activity then on screen, which is the list opened offline.
			ListView cached = rows(app.run(100));
			assertTrue(app.runUntil(() -> cached.getChildCount() > 0, 5000));
			// Offline, the first title matches the one from the earlier online load.
			assertEquals(name, ((TextView) cached.getChildAt(0).findViewById(R.id.title)).getText());
		}
	}

	@Test
	public void aReadingIsScoredOutOfAHundredAndAgainRecordsAnew() throws Exception {
		SpokenTest.speak();
		HotTopicActivity topic = open(topics(false));
		Dialog d = read(topic);
		int score = Integer.parseInt(text(d, R.id.score));
		// The score is an integer above 0 and at most 100.
		assertTrue(score > 0 && score <= 100);
		// The topic page shows the same score followed by 分.
		assertEquals(score + "分", ((TextView) topic.findViewById(R.id.score)).getText());
		assertTrue(text(d, R.id.well_known_saying).length() > 0);
		Thread.sleep(1500); // the record button takes one tap in 1.5 s
		d.findViewById(R.id.once_more_btn).performClick();
		// Once more brings the mic indicator back for a new recording.
		assertTrue(app.runUntil(() -> topic.findViewById(R.id.mic_indicator) != null, 2000));
	}

	@Test
	public void myRecordsNeedASignIn() throws Exception {
		topics(false).findViewById(R.id.mine).performClick();
		app.run(300);
		// Signed out, tapping mine stays on the list and shows a dialog instead.
		assertTrue(app.current() instanceof ReadListActivity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNewScoreIsListedUnderMineAndALaterScoreUpdatesItsRow() throws Exception {
		ReadListActivity list = topics(true);
		HotTopicActivity topic = open(list);
		// No SpokenTest.speak() comes before this reading, and the record row then shows a score
		// of 0.
		read(topic).findViewById(R.id.cancel_btn).performClick();
		topic.findViewById(R.id.back).performClick();
		list.findViewById(R.id.mine).performClick();
		ReadRecordListActivity mine = app.runUntil(ReadRecordListActivity.class, 2000);
		app.run(200);
		assertEquals(1, rows(mine).getCount());
		assertEquals("0", ((TextView) rows(mine).getChildAt(0).findViewById(R.id.score)).getText());

		SpokenTest.speak();
		// The topic reopened from the records list still shows its stored 0 score.
		HotTopicActivity former = open(mine);
		assertEquals("0分", ((TextView) former.findViewById(R.id.score)).getText());
		String score = text(read(former), R.id.score);
		former.findViewById(R.id.back).performClick();
		app.run(300);
		// There is still one row, whose score is the new one, so the later reading replaced the
		// row rather than adding one.
		assertEquals(1, rows(mine).getCount());
		assertEquals(score, ((TextView) rows(mine).getChildAt(0).findViewById(R.id.score)).getText());

		mine.findViewById(R.id.clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		// Confirming clear finishes the records screen.
		assertTrue(mine.isFinishing());
	}

	@Test
	public void sharingAScoreUploadsItsImageAndRecording() throws Exception {
		SpokenTest.speak();
		HotTopicActivity topic = open(topics(false));
		read(topic).findViewById(R.id.share).performClick();
		// Up to 30 s is allowed for the share board popup to appear.
		assertTrue(app.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof CustomShareBoard, 30000));
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The share link is read by reflection from the board's private mEntity field.
		Field entity = board.getClass().getDeclaredField("mEntity");
		entity.setAccessible(true);
		String link = ((ShareEntity) entity.get(board)).getTargetUrl();
		String page = new String(new URL(link).openStream().readAllBytes(), "UTF-8");
		// The text after id= is the shared path; its first segment names the topic's resource
		// folder used below.
		String shared = link.substring(link.indexOf("id=") + 3);
		assertTrue(page.contains("appshare/" + shared + "/score.jpg"));
		File record = new File(BaseGlobalVariablesUtil.getResourcePath() + "/" + shared.split("/")[0] + "/myrecord.tmp");
		// The uploaded recording must match the local myrecord.tmp byte for byte.
		assertArrayEquals(Files.readAllBytes(record.toPath()),
				new URL("http://ewapp.oss-cn-hangzhou.aliyuncs.com/appshare/" + shared + "/record.mp3").openStream().readAllBytes());
		board.getContentView().findViewById(R.id.wechat).performClick();
		app.run(300);
		// Tapping wechat on the board ends with the success toast.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
