/*
 * Tests the rank tab, the my-integral screen, the integral reply parser and rewards, using
 * accounts made on StandInServer. The static helpers are shared with other test classes. start()
 * puts the app into a signed-out or stored-login state and launches it, and register() creates a
 * unique account. reward() credits an account, and get() starts StandInServer and returns a reply
 * as UTF-8 text. Screen records the what of the last message it handles.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.UserIntegralManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.gold.animation.GoldToast;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardInfor;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardUtil;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.LoginActivity;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.ui.MyIntegralActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.CryptoUtils;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The rank tab and the rewards that move its figures. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

	private final AppDriver app = new AppDriver();

	@Test
	public void theRankTabListsUsersAndOffersLoginAndTips() throws Exception {
		MainActivity main = start(app, null);
		main.findViewById(R.id.mainmenu_rank).performClick();
		Message nameChanged = Message.obtain();
		nameChanged.what = 3;
		main.onHandleMessage(nameChanged); // before any data: must not crash
		ViewPager pager = main.findViewById(R.id.vPager);
		// The rank list is waited on until a ListView inside the pager has items.
		assertTrue(app.runUntil(() -> AppDriver.find(pager, ListView.class) != null
				&& AppDriver.find(pager, ListView.class).getCount() > 0, 20000));
		// Signed out, the personal rank row is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.my_rank_layout).getVisibility());
		main.findViewById(R.id.tip_image).performClick();
		assertEquals("积分获取攻略", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText());
		// The login row opens LoginActivity with a msg_key extra of 5.
		main.findViewById(R.id.user_login_layout).performClick();
		LoginActivity login = app.runUntil(LoginActivity.class, 1000);
		assertEquals(5, login.getIntent().getIntExtra("msg_key", 0));
	}

	@Test
	public void myIntegralScreenListsTheRanksWithMedals() throws Exception {
		// The account is registered before start() so the stored login signs in as it.
		MainActivity main = start(app, register("rank-d"));
		main.startActivity(new Intent(main, MyIntegralActivity.class)); // nothing in the app opens it
		ViewPager pager = app.runUntil(MyIntegralActivity.class, 2000).findViewById(R.id.my_integral_viewpager);
		assertTrue(app.runUntil(() -> AppDriver.find(pager, ListView.class) != null
				&& AppDriver.find(pager, ListView.class).getChildCount() > 0, 20000));
		View first = AppDriver.find(pager, ListView.class).getChildAt(0);
		// The top row shows a medal in place of the rank number.
		assertEquals(View.VISIBLE, first.findViewById(R.id.integral_medal_img).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.integral_rank_tv).getVisibility());
	}

	@Test
	public void aReplyWithoutResultGivesEmptyLists() throws Exception {
		// A false resultcode gives an empty list and a null rank rather than an exception.
		IntegralResultParse parse = new IntegralResultParse(new JSONObject("{\"resultcode\":false}"));
		assertTrue(parse.getScoreList().isEmpty());
		assertNull(parse.getMyHouresRankInfo());
	}

	@Test
	public void aRewardRaisesTheUsersFigureAndRank() throws Exception {
		String other = register("rank-b"), me = register("rank-a");
		reward(other, "sign"); // the other user is level with me after my sign-in reward, and ahead by age
		MainActivity main = start(app, me);
		// Signing in grants a reward, seen as a toast containing 积分.
		assertTrue(app.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("积分"), 20000));
		main.findViewById(R.id.mainmenu_rank).performClick();
		TextView score = main.findViewById(R.id.my_score), rank = main.findViewById(R.id.my_rank);
		// The score of 5 comes from the sign-in reward alone.
		assertTrue(app.runUntil(() -> "5".equals(score.getText().toString()), 20000));
		int before = Integer.parseInt(rank.getText().toString());
		// bindPhone is a second reward, and its GoldToast shows it was granted.
		RewardsManage.bindPhone(main);
		assertTrue(app.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
				.anyMatch(t -> t instanceof GoldToast), 20000));
		main.findViewById(R.id.mainmenu_home).performClick();
		// Leaving the rank tab and coming back refetches its figures.
		main.findViewById(R.id.mainmenu_rank).performClick();
		// 15 is 5 from signing in plus 10 from bindPhone, matching the credits of 10 checked in
		// the next test.
		assertTrue(app.runUntil(() -> "15".equals(score.getText().toString()), 20000));
		// A smaller rank number means a higher place, so the reward moved the user ahead of the
		// other account.
		assertTrue(Integer.parseInt(rank.getText().toString()) < before);
		// A live Screen must exist before the coin animations end so it can receive the message
		// they send.
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().filter(t -> t instanceof GoldToast)
				.forEach(t -> ((GoldToast) t).downGoldEnd()); // the last coin lands
		assertEquals(RewardUtil.DISMISS_GOLD, screen.what);
	}

	/** A screen that keeps what the last message sent to all screens was. */
	public static class Screen extends BaseActivity {
		/**
		 * -1 means no message has been handled yet.
		 */
		int what = -1;

		@Override
		public byte activityId() {
			return 0;
		}

		@Override
		public void onHandleMessage(Message msg) {
			what = msg.what;
		}
	}

	@Test
	public void aRewardThatFailedToSendIsSentAtTheNextStart() throws Exception {
		String me = register("rank-c");
		RewardInfor failed = new RewardInfor();
		failed.setUserid(me);
		failed.setType("bindPhone");
		UserIntegralManager table = (UserIntegralManager) ((DBManager) AppEngine.getInstance().getManager((byte) 2))
				.getTableManager("UserIntegral");
		table.saveRewardInfor(failed); // as RewardsManageHelper does when a send fails
		start(app, null);
		// An empty UserIntegral table after the start means the stored reward was sent and
		// removed.
		assertTrue(app.runUntil(() -> table.findAllRewards().isEmpty(), 20000));
		// The server now holds 10 credits for the account, the bindPhone amount.
		assertTrue(get("c=useroperate&a=getUserAdditionInfo&userid=" + me).contains("\"credits\":\"10\""));
	}

	/** Starts the app past the guide; with a mail, signed in as that user the way a stored login does. */
	public static MainActivity start(AppDriver app, String mail) throws Exception {
		// The current version name is stored before the launch below.
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		UserInfo.saveUserInfo(new UserInfo()); // the process lives on between tests; the app starts signed out
		if (mail != null) {
			PreferencesUtil.commit("key_userMail", mail);
			// The password is stored encrypted and matches the plain secret1 that register() sets.
			PreferencesUtil.commit("key_userPwd", CryptoUtils.encrypt("secret1"));
			PreferencesUtil.commit("key_loginType", 0);
		}
		app.launch();
		return app.runUntil(MainActivity.class, 20000);
	}

	/** A new account on the server stand-in; returns its user id (the mail). */
	public static String register(String name) throws Exception {
		// The nanoTime suffix keeps every mail distinct, so repeated runs never meet an existing
		// account.
		String mail = name + System.nanoTime() + "@test.example";
		get("c=useroperate&a=register&get=" + CryptoUtils.CryptoRc4(new JSONObject().put("email", mail)
				.put("username", name).put("password", "secret1").toString()));
		return mail;
	}

	private static void reward(String user, String type) throws Exception {
		get("c=CreditsGoldController&a=addCreditsGold&get=" + CryptoUtils.CryptoRc4(new JSONObject().put("userid", user)
				.put("type", type).put("count", CryptoUtils.CryptoRc4("weekly1")).toString()));
	}

	public static String get(String query) throws Exception {
		// The server is started on every call, so get() works even as a test's first use of the
		// server.
		StandInServer.start();
		return new String(new URL("http://app.service.example/Weekly/index.php?" + query).openStream().readAllBytes(), "UTF-8");
	}
}
