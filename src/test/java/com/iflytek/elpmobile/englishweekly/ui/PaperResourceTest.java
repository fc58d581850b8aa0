/*
 * Opens each kind of resource of paper 2101 in the running app and checks that it is fetched,
 * stored under the resource path and shown. paper() launches the app, opens the list of branch 21
 * and taps its second row. open() then taps the content row whose first resource has the requested
 * questionType: 0 for listening, 4000 for text, 8000 for video and 12000 for the gallery. listen()
 * adds playback by registering five-second media info for the downloaded mp3 files, so the shadow
 * MediaPlayer can play them. Tests that build PlayService keep it in the service field, so
 * stopPlaying destroys it after each test.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardType;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.mediaplayer.PlayService;
import com.iflytek.elpmobile.englishweekly.mediaplayer.xunplayer.VideoActivity;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.audio.PlayerInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.server.StandInServer;

/** A paper's resources: listening, answer/translation/word texts, the picture gallery, video; the play service. */
@RunWith(RobolectricTestRunner.class)
public class PaperResourceTest {

	/**
	 * Expected contents are read from the weeklyResource folder under the directory named by the
	 * system property standin.data.
	 */
	private static final File DATA = new File(System.getProperty("standin.data"), "weeklyResource");

	private final AppDriver app = new AppDriver();

	/**
	 * This is set only by tests that build PlayService and is null otherwise, which stopPlaying
	 * checks.
	 */
	private ServiceController<PlayService> service;

	/** The play service keeps playing after a test: stop it, as Android does when the app goes. */
	@After
	public void stopPlaying() {
		if (service != null) {
			service.destroy();
		}
	}

	/** The home screen, then the content list of paper 2101 (branch 21). */
	private PaperContentActivity paper() throws Exception {
		// key_Version is set to the app's own version name before launch, as the other launch
		// helpers in these tests also do.
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		app.launch();
		app.runUntil(MainActivity.class, 8000).startActivity(new Intent(app.current(), PaperListActivity.class)
				.putExtra("actionType", 0).putExtra("branchOfficeId", "21"));
		ListView rows = app.runUntil(PaperListActivity.class, 2000).findViewById(R.id.collect_paper_list);
		// The branch lists two papers, and the row at index 1 is paper 2101.
		assertTrue(app.runUntil(() -> rows.getChildCount() == 2, 5000));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		return app.runUntil(PaperContentActivity.class, 2000);
	}

	/** Taps the content row of the given resource type; returns the screen it opens. */
	private <T extends Activity> T open(int type, Class<T> screen) throws Exception {
		ListView types = paper().findViewById(R.id.list_box);
		assertTrue(app.runUntil(() -> types.getAdapter() != null, 5000));
		// Each row is built with getView, so its tag, the list of that row's resources, can be
		// read even when the row is not on screen. Every row whose first resource matches the type
		// is clicked.
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			View row = types.getAdapter().getView(i, null, types);
			if (((List<BaseResourceInfo>) row.getTag()).get(0).questionType == type) {
				row.performClick();
			}
		}
		return app.runUntil(screen, 2000);
	}

	private static String text(String path) throws Exception {
		// The text is decoded as UTF-8 and trimmed, and the assertions trim the shown text too, so
		// surrounding whitespace is ignored.
		return new String(Files.readAllBytes(new File(DATA, path).toPath()), "UTF-8").trim();
	}

	/** Listening to resource 210101 (two items) through the play service, its files downloaded first. */
	private ListenActivity listen(ServiceController<PlayService> service) throws Exception {
		ListenActivity listen = open(0, ListenActivity.class);
		for (int i = 0; i < 2; i++) {
			// Item files are at resource path/210101/item/question.mp3 for items 0 and 1, and each
			// must exist before its media info is added.
			File mp3 = new File(BaseGlobalVariablesUtil.getResourcePath(), "210101/" + i + "/question.mp3");
			assertTrue(app.runUntil(mp3::exists, 5000));
			// MediaInfo(5000, 0) gives a duration of 5000 ms and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		// The focus callback is called directly before play is tapped.
		listen.onWindowFocusChanged(true);
		listen.findViewById(R.id.btn_play).performClick();
		app.run(500);
		return listen;
	}

	@Test
	public void theListeningPlayerPlaysPausesAndMovesThroughItems() throws Exception {
		// Signed in as a new user of the stand-in, who has not had the first-listen reward.
		StandInServer.start();
		// A one-element array lets the anonymous handler set the flag the test waits on. It stays
		// false if registration fails.
		boolean[] done = { false };
		((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).register("listen",
				"listen" + System.nanoTime() + "@mail.example", "123456", null, new ResponseHandler.RegisterHandler() {
					public void onRegisterSuccess(UserInfo info) {
						UserInfo.saveLoginInfo("123456", info);
						done[0] = true;
					}

					public void onRegisterFailed(String msg) {
					}
				});
		assertTrue(app.runUntil(() -> done[0], 5000));
		// The reward types are reset so that the first-listen reward can be sent again in this
		// run.
		RewardsManage.resetRewardTypes();
		service = Robolectric.buildService(PlayService.class).create();
		// The binder returned by onBind is cast to PlayerInterface so the test can read isPlaying.
		PlayerInterface player = (PlayerInterface) service.get().onBind(null);
		ListenActivity listen = listen(service);
		assertTrue(player.isPlaying());
		assertTrue(app.runUntil(RewardType.firstListen::getIsSend, 5000));
		// The seek bar maximum and the total time both follow the 5000 ms duration, and 5000 ms is
		// shown as 0:05.
		assertEquals(5000, listen.seekBar.getMax());
		assertEquals("0:05", listen.totalTimeText.getText().toString());
		// key_firstUseListen reads false after the first listen. The true default applies only
		// when the key is absent.
		assertFalse(PreferencesUtil.getBoolean("key_firstUseListen", true));
		listen.findViewById(R.id.btn_play).performClick();
		app.run(200);
		assertFalse(player.isPlaying());
		// Pausing first shows that next starts playback again on item index 1.
		listen.findViewById(R.id.btn_next).performClick();
		app.run(500);
		assertEquals(1, listen.currentIndex);
		assertTrue(player.isPlaying());
		listen.findViewById(R.id.tab_extra).performClick();
		// tab_extra selects view-pager page 2.
		assertEquals(2, listen.viewPager.getCurrentItem());
	}

	@Test
	public void aRingingCallPausesPlaybackAndHangingUpResumesIt() throws Exception {
		service = Robolectric.buildService(PlayService.class).create();
		PlayerInterface player = (PlayerInterface) service.get().onBind(null);
		listen(service);
		assertTrue(player.isPlaying());
		call(service, TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		call(service, TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
	}

	/** The phone's call state changes; Android hands the receiver's service starts to the play service. */
	private void call(ServiceController<PlayService> service, int state) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		// The receiver's startService calls are only recorded, so the loop below hands each
		// recorded intent to the controller in order, with flags 0 and start id 1.
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		app.run(200);
		Intent start;
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.withIntent(start).startCommand(0, 1);
		}
		// The second run lets the pause or resume take effect before the caller checks isPlaying.
		app.run(200);
	}

	@Test
	public void aMissingTextIsDownloadedThenShown() throws Exception {
		TextView answer = open(4000, TextActivity.class).findViewById(R.id.answer_txt);
		// The answer text appears only after the download finishes. It must match
		// 210106/question.txt, and the file must stay on disk.
		assertTrue(app.runUntil(() -> answer.getText().length() > 0, 5000));
		assertEquals(text("210106/question.txt"), answer.getText().toString().trim());
		assertTrue(new File(BaseGlobalVariablesUtil.getResourcePath(), "210106/question.txt").exists());
	}

	@Test
	public void aTextThatCannotBeDownloadedIsReportedWithoutHoldingItsThread() throws Exception {
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		app.launch();
		// bundle_url and textLocalPath point at a resource the server lacks and a local file that
		// does not exist.
		app.runUntil(MainActivity.class, 8000).startActivity(new Intent(app.current(), TextActivity.class)
				.putExtra("bundle_url", "http://resource.weekly.example/weeklyResource/none/question.txt")
				.putExtra("textLocalPath", BaseGlobalVariablesUtil.getResourcePath() + "/none/question.txt"));
		assertTrue(app.runUntil(() -> "答案资源下载失败！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		app.run(300);
		// Every live thread's stack is scanned for frames of TextActivity or its inner classes,
		// which share its name as a prefix. No such frame may remain 300 ms after the failure
		// toast.
		assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().startsWith(TextActivity.class.getName())));
	}

	@Test
	public void theGalleryUnzipsItsPicturesWithTheirCaptions() throws Exception {
		ViewPager pager = open(12000, ImageGallryActivity.class).findViewById(R.id.vPager);
		assertTrue(app.runUntil(() -> pager.getAdapter() != null, 5000));
		app.run(200);
		// The gallery holds two pictures.
		assertEquals(2, pager.getAdapter().getCount());
		View page = pager.getChildAt(pager.getChildCount() - 1);
		// The shown caption must equal 0.txt under the expected 210111/question.zip folder, and
		// the picture view must have a drawable.
		assertEquals(text("210111/question.zip/0.txt"), ((TextView) page.findViewById(R.id.info)).getText().toString().trim());
		assertNotNull(((android.widget.ImageView) page.findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void aVideoIsDownloadedThenPlayed() throws Exception {
		VideoView video = open(8000, VideoActivity.class).findViewById(R.id.video_view);
		File mp4 = new File(BaseGlobalVariablesUtil.getResourcePath(), "210108/question.mp4");
		assertTrue(app.runUntil(mp4::exists, 5000));
		app.run(200);
		assertEquals(mp4.getPath(), shadowOf(video).getVideoPath());
		// The app must also broadcast download_video_success with the id 210108.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "download_video_success".equals(i.getAction()) && "210108".equals(i.getStringExtra("id"))));
	}
}
