/*
 * Exercises account flows against StandInServer. Each test starts logged out with the guide marked
 * seen, launches to the main screen, and walks the login, register, code, reset and profile
 * screens by clicking ids and setting text. Some helpers drive the screens (loginScreen, logIn,
 * bindPhone, pickAvatar, spin). mailAccount and phoneAccount instead create users directly through
 * NetworkManager, so a test can start from an existing account. SMS and mail codes are read back
 * with StandInServer.lastCode. Every test instance builds its mail and phone from its own random
 * id.
 */
package com.iflytek.elpmobile.englishweekly.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.spoken.SpokenTest;
import com.iflytek.elpmobile.englishweekly.ui.BindPhoneActivity;
import com.iflytek.elpmobile.englishweekly.ui.ForgetPwdActivity;
import com.iflytek.elpmobile.englishweekly.ui.LoginActivity;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.ui.MyInfoActivity;
import com.iflytek.elpmobile.englishweekly.ui.RegisterActivity;
import com.iflytek.elpmobile.englishweekly.ui.RestPwdActivity;
import com.iflytek.elpmobile.englishweekly.ui.RestPwdByEmailActivity;
import com.iflytek.elpmobile.englishweekly.ui.UserInfoActivity;
import com.iflytek.elpmobile.englishweekly.ui.VerCodeActivity;
import com.iflytek.elpmobile.englishweekly.user.ui.cropimage.CropImage;
import com.iflytek.elpmobile.englishweekly.utils.PatternCheck;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.CryptoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The account: register, log in and out, passwords, SMS codes, profile and third-party sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final AppDriver app = new AppDriver();
	private final String id = Long.toString((long) (Math.random() * 900000000) + 100000000);
	private final String mail = "a" + id + "@mail.example", phone = "13" + id;

	/**
	 * Runs before every test: clears the saved user and stores the current version so each launch
	 * skips the first-run guide.
	 */
	@Before
	public void loggedOut() {
		UserInfo.saveUserInfo(null);
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void registerByMailThenLogOutAndLogInAgain() throws Exception {
		MainActivity main = home();
		// Logged out, the head area opens a dialog with login, register and third-party choices.
		// dialogClick acts on that latest dialog.
		click(main, R.id.head_container);
		dialogClick(R.id.goto_register);
		Activity reg = app.runUntil(RegisterActivity.class, 2000);
		type(reg, R.id.register_name, "acct");
		type(reg, R.id.register_email, mail);
		type(reg, R.id.register_pwd, "secret1");
		click(reg, R.id.btn_register_ok);
		// A successful mail registration returns to the main screen with the new mail as the
		// current user.
		main = app.runUntil(MainActivity.class, 10000);
		assertEquals(mail, UserInfo.getInstance().getUserMail());

		click(main, R.id.head_container);
		Activity info = app.runUntil(MyInfoActivity.class, 2000);
		assertEquals("acct", text(info, R.id.myinfo_name));
		click(info, R.id.btn_logout);
		// dialog_right confirms logout. The main screen comes back with logout=true, and the
		// stored login type is reset to -1.
		dialogClick(R.id.dialog_right);
		main = app.runUntil(MainActivity.class, 10000);
		assertTrue(main.getIntent().getBooleanExtra("logout", false));
		assertFalse(UserInfo.isLogin());
		assertEquals(-1, PreferencesUtil.getInt("key_loginType", 0));

		// The log-in screen offers the stored account; a wrong password is refused.
		click(main, R.id.head_container);
		dialogClick(R.id.goto_login);
		Activity login = app.runUntil(LoginActivity.class, 2000);
		assertEquals(mail, text(login, R.id.login_email));
		assertEquals("secret1", text(login, R.id.login_pwd));
		type(login, R.id.login_pwd, "secret2");
		click(login, R.id.btn_login);
		// The wrong password is reported only by toast, so the latest toast text is polled.
		assertTrue(app.runUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(UserInfo.isLogin());
		type(login, R.id.login_pwd, "secret1");
		click(login, R.id.btn_login);
		// The login screen finishing is the sign that the login succeeded.
		assertTrue(app.runUntil(login::isFinishing, 10000));
		assertEquals(mail, UserInfo.getInstance().getUserMail());
	}

	@Test
	public void anUnknownUserIsOfferedRegistrationWithTheEntriesFilledIn() throws Exception {
		Activity login = loginScreen();
		type(login, R.id.login_email, mail);
		type(login, R.id.login_pwd, "secret1");
		click(login, R.id.btn_login);
		// An unknown account brings up a dialog carrying extra_text. Its right button opens
		// registration with the typed mail and password filled in.
		assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.extra_text) != null, 10000));
		dialogClick(R.id.dialog_right);
		Activity reg = app.runUntil(RegisterActivity.class, 2000);
		assertEquals(mail, text(reg, R.id.register_email));
		assertEquals("secret1", text(reg, R.id.register_pwd));
	}

	@Test
	public void registerByPhoneWithTheSmsCodeAndAnAvatar() throws Exception {
		click(home(), R.id.head_container);
		dialogClick(R.id.goto_register);
		Activity reg = app.runUntil(RegisterActivity.class, 2000);
		// The avatar is picked before submitting, and the last assertion expects the saved head to
		// be an http URL.
		pickAvatar(reg, R.id.register_head_portrait);
		type(reg, R.id.register_name, "acct");
		// A phone number in the email field sends registration through the SMS code screen.
		type(reg, R.id.register_email, phone);
		type(reg, R.id.register_pwd, "secret1");
		click(reg, R.id.btn_register_ok);
		Activity ver = app.runUntil(VerCodeActivity.class, 10000);
		String first = StandInServer.lastCode(phone);
		// Appending a digit makes the entry always differ from the sent code, so it must be
		// refused.
		type(ver, R.id.phone_ver, first + "1");
		click(ver, R.id.ver_commit);
		assertTrue(app.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Resend works only after the 60 s timer, started when the screen gets focus, has run out.
		ver.onWindowFocusChanged(true);
		app.run(200);
		assertFalse(ver.findViewById(R.id.ver_re).isClickable());
		// Advancing looper time 61 s, past the 60 s timer, makes ver_re clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		click(ver, R.id.ver_re);
		assertTrue(app.runUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The code is read again after the resend, because the earlier one was for the previous
		// send.
		type(ver, R.id.phone_ver, StandInServer.lastCode(phone));
		click(ver, R.id.ver_commit);
		app.runUntil(MainActivity.class, 10000);
		assertEquals(phone, UserInfo.getInstance().getUserPhone());
		assertTrue(UserInfo.getInstance().getUserHead().startsWith("http"));
	}

	@Test
	public void forgottenPasswordByMailSendsANewOneThatLogsIn() throws Exception {
		// home runs first so the app's engine is set up before mailAccount calls NetworkManager
		// directly.
		home();
		mailAccount();
		Activity login = loginScreen();
		click(login, R.id.btn_forget);
		Activity forget = app.runUntil(ForgetPwdActivity.class, 2000);
		type(forget, R.id.forgetpwd_mail, mail);
		click(forget, R.id.forgetpwd_sendmail);
		Activity sent = app.runUntil(RestPwdByEmailActivity.class, 10000);
		assertTrue(text(sent, R.id.reset_email_result).contains(mail));
		click(sent, R.id.btn_reset_result);
		// The new password sent by mail is read from StandInServer and must log in on the original
		// login screen.
		logIn(login, mail, StandInServer.lastCode(mail));
	}

	@Test
	public void forgottenPasswordByPhoneWithTheSmsCode() throws Exception {
		home();
		phoneAccount();
		Activity login = loginScreen();
		click(login, R.id.btn_forget);
		Activity forget = app.runUntil(ForgetPwdActivity.class, 2000);
		type(forget, R.id.forgetpwd_mail, phone);
		click(forget, R.id.forgetpwd_sendmail);
		Activity ver = app.runUntil(VerCodeActivity.class, 10000);
		type(ver, R.id.phone_ver, StandInServer.lastCode(phone));
		click(ver, R.id.ver_commit);
		Activity reset = app.runUntil(RestPwdActivity.class, 10000);
		type(reset, R.id.change_pwd_new_pwd, "newpwd1");
		type(reset, R.id.change_pwd_confirm_pwd, "newpwd1");
		click(reset, R.id.change_pwd_complete);
		assertTrue(app.runUntil(reset::isFinishing, 10000));
		// Completing the reset finishes both the reset and forgot-password screens, which leaves
		// the original login screen for logIn.
		assertTrue(forget.isFinishing());
		logIn(login, phone, "newpwd1");
	}

	@Test
	public void theSplashLogsInWithTheStoredAccount() throws Exception {
		home();
		mailAccount();
		// Login type 0 with the mail and the encrypted password makes the second launch sign in
		// from the splash without any screen input.
		PreferencesUtil.commit("key_loginType", 0);
		PreferencesUtil.commit("key_userMail", mail);
		PreferencesUtil.commit("key_userPwd", CryptoUtils.encrypt("secret1"));
		home();
		assertEquals(mail, UserInfo.getInstance().getUserMail());
	}

	@Test
	public void bindAPhoneFromMyInfo() throws Exception {
		Activity info = myInfo();
		Activity ver = bindPhone(info);
		assertTrue(app.runUntil(ver::isFinishing, 10000));
		// After the code screen finishes, my-info, still open, shows the bound number.
		assertEquals(phone, text(info, R.id.phone_binding));
		assertEquals(phone, UserInfo.getInstance().getUserPhone());
	}

	@Test
	public void aQqUserBindsAPhoneAndLogsInWithItAnd111111() throws Exception {
		MainActivity main = home();
		Activity login = loginScreen(main);
		click(login, R.id.login_via_qq);
		assertTrue(app.runUntil(login::isFinishing, 10000));
		click(main, R.id.head_container);
		Activity info = app.runUntil(MyInfoActivity.class, 2000);
		Activity ver = bindPhone(info);
		// Binding a phone to a QQ account ends in a dialog whose extra_text ends with the default
		// password 111111. dialog_left closes it, and then the code screen finishes.
		assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.extra_text) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.extra_text)).getText().toString().endsWith("密码为111111"), 10000));
		dialogClick(R.id.dialog_left);
		assertTrue(app.runUntil(ver::isFinishing, 2000));
		click(info, R.id.btn_logout);
		dialogClick(R.id.dialog_right);
		// After logout, the bound phone with 111111 must log in, and the user type becomes 3.
		logIn(loginScreen(), phone, "111111");
		assertEquals(3, UserInfo.getInstance().getUserType());
	}

	/** Binds this test's phone from the my-info screen; returns the code screen after the code is sent. */
	private Activity bindPhone(Activity info) throws Exception {
		click(info, R.id.myinfo_bind_phone);
		// A confirm dialog comes before the bind screen.
		dialogClick(R.id.dialog_right);
		Activity bind = app.runUntil(BindPhoneActivity.class, 2000);
		type(bind, R.id.bind_phone_num, phone);
		click(bind, R.id.send);
		Activity ver = app.runUntil(VerCodeActivity.class, 10000);
		type(ver, R.id.phone_ver, StandInServer.lastCode(phone));
		click(ver, R.id.ver_commit);
		return ver;
	}

	@Test
	public void editTheProfile() throws Exception {
		Activity info = myInfo();
		// The old avatar URL is kept to prove that a new one was uploaded.
		String head = UserInfo.getInstance().getUserHead();
		click(info, R.id.myinfo_info);
		Activity edit = app.runUntil(UserInfoActivity.class, 2000);
		click(edit, R.id.userinfo_username_layout);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input_text)).setText("新名字");
		dialogClick(R.id.input_ok);
		click(edit, R.id.sex_layout);
		dialogClick(R.id.sex_female);
		dialogClick(R.id.input_ok);
		click(edit, R.id.grade_layout);
		// Turning the grade wheel 9 rows lands on the grade checked below; spin also confirms it.
		spin(R.id.wheel, 9);
		click(edit, R.id.btn_changebirth);
		// Confirming the date picker unchanged stores a valid birthday first.
		dialogClick(R.id.date_picker_ok);
		click(edit, R.id.btn_changebirth); // the last year, 2079, is after today: refused, and not saved
		// 200 rows runs the year wheel to its end. spin's confirm then raises the refusal toast.
		spin(R.id.wheel_year, 200);
		assertEquals("生日日期为无效日期", ShadowToast.getTextOfLatestToast());
		pickAvatar(edit, R.id.setting_head_portrait);
		click(edit, R.id.btn_userinfo_ok);
		assertTrue(app.runUntil(edit::isFinishing, 10000));
		UserInfo user = UserInfo.getInstance();
		assertEquals("新名字", user.getUserName());
		assertEquals(1, user.getUserSex());
		assertEquals("高一", user.getUserGrade());
		assertNotEquals(head, user.getUserHead());
		// The birthday shown equals the saved one and is not empty, so the refused date left the
		// earlier value in place.
		assertEquals(text(edit, R.id.show_birth), user.getUserBirthday());
		assertFalse(user.getUserBirthday().isEmpty());
		// my-info shows the new name once the edit screen has finished and the looper has run.
		app.run(300);
		assertEquals("新名字", text(info, R.id.myinfo_name));
	}

	@Test
	public void qqSignInFromTheLogInScreenAndAgainAtTheSplash() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.login_via_qq);
		assertTrue(app.runUntil(login::isFinishing, 10000));
		assertEquals(UserInfo.LOGIN_TYPE_QQ, PreferencesUtil.getInt("key_loginType", -1));
		// The user id is kept, the in-memory user is cleared, and the next launch must sign back
		// in from the splash as the same id.
		String userId = UserInfo.getInstance().getUserId();
		UserInfo.saveUserInfo(null);
		home();
		assertTrue(app.runUntil(UserInfo::isLogin, 10000));
		assertEquals(userId, UserInfo.getInstance().getUserId());
	}

	@Test
	public void weiboSignInFromTheHomeLoginDialog() throws Exception {
		click(home(), R.id.head_container);
		dialogClick(R.id.wb_login);
		// Success shows as a user id appearing, and the recorded login type is Weibo's.
		assertTrue(app.runUntil(() -> UserInfo.getInstance().getUserId() != null, 10000));
		assertEquals(UserInfo.LOGIN_TYPE_WEIBO, UserInfo.getInstance().getUserLoginType());
	}

	@Test
	public void aWeiboSignInWhoseProfileCannotBeFetchedSaysSo() throws Exception {
		click(home(), R.id.head_container);
		// SpokenTest.offline blocks api.weibo.com until try-with-resources closes it, so the
		// profile fetch fails and no login remains.
		try (AutoCloseable off = SpokenTest.offline("api.weibo.com")) {
			dialogClick(R.id.wb_login);
			assertTrue(app.runUntil(() -> ShadowToast.showedToast("网络君不给力~"), 10000));
		}
		assertFalse(UserInfo.isLogin());
	}

	@Test
	public void patternCheckRefusesBadInputWithItsMessage() throws Exception {
		PatternCheck check = new PatternCheck(Robolectric.setupActivity(Activity.class));
		// checkLoginUser returns 0 for a phone, 1 for a mail and a negative value when refused.
		// Each refusal also shows a dialog whose extra_text is the message.
		assertEquals(0, check.checkLoginUser("13912345678"));
		assertEquals(1, check.checkLoginUser("ab@cd.com"));
		assertRefused(check.checkLoginUser("a@b.cn") < 0, "请输入有效的手机号或邮箱");
		assertRefused(check.checkLoginUser("张三@qq.com") < 0, "请输入有效的手机号或邮箱");
		assertTrue(check.checkPassword("abc_123"));
		assertRefused(!check.checkPassword("abc12"), PatternCheck.PASSWORD_LENGTH_ERROR);
		assertRefused(!check.checkPassword("abc 123"), PatternCheck.PWD_PATTERN_ERROR);
		assertTrue(check.checkUserName("张三_abc"));
		// Fifteen characters is refused as too long, while the seven-character name above passes.
		assertRefused(!check.checkUserName("一二三四五六七八九十一二三四五六"), PatternCheck.USERNAME_LENGTH_ERROR);
		assertRefused(!check.checkUserName("a b"), PatternCheck.USERNAME_PATTERN_ERROR);
		assertRefused(!check.checkPasswordEqual("abc123", "abc124"), PatternCheck.PASSWORD_NOTEQUAL);
		// A number starting with 2 is refused for binding.
		assertRefused(!check.checkPhoneNumInBind("23912345678"), "请输入正确的手机号");
		assertRefused(!check.checkVerCode(""), "请输入正确的验证码");
		// formatMail replaces the full-width at sign with an ASCII @.
		assertEquals("a@b.com", check.formatMail("a＠b.com"));
	}

	/**
	 * Checks the refusal flag, with the message as the failure text, and then that the latest
	 * dialog shows exactly that message.
	 */
	private static void assertRefused(boolean refused, String message) {
		assertTrue(message, refused);
		assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.extra_text)).getText().toString());
	}

	/**
	 * Launches and waits up to 20 s for the main screen. Calling it twice in a test launches
	 * again, which theSplashLogsInWithTheStoredAccount relies on.
	 */
	private MainActivity home() throws Exception {
		app.launch();
		return app.runUntil(MainActivity.class, 20000);
	}

	private Activity loginScreen() throws Exception {
		return loginScreen(home());
	}

	private Activity loginScreen(MainActivity main) throws Exception {
		click(main, R.id.head_container);
		dialogClick(R.id.goto_login);
		return app.runUntil(LoginActivity.class, 2000);
	}

	/**
	 * Success means the login screen finishes and the entered user, phone or mail, is stored under
	 * key_userMail.
	 */
	private void logIn(Activity login, String user, String password) throws Exception {
		type(login, R.id.login_email, user);
		type(login, R.id.login_pwd, password);
		click(login, R.id.btn_login);
		assertTrue(app.runUntil(login::isFinishing, 10000));
		assertEquals(user, PreferencesUtil.getString("key_userMail", ""));
	}

	/** Logged in with a new mail account, on the my-info screen. */
	private Activity myInfo() throws Exception {
		MainActivity main = home();
		mailAccount();
		click(main, R.id.head_container);
		dialogClick(R.id.goto_login);
		logIn(app.runUntil(LoginActivity.class, 2000), mail, "secret1");
		click(main, R.id.head_container);
		return app.runUntil(MyInfoActivity.class, 2000);
	}

	private NetworkManager net() {
		// Gives the account helpers the network manager from AppEngine, so they can call the
		// server without going through screens.
		return (NetworkManager) AppEngine.getInstance().getManager((byte) 1);
	}

	private void mailAccount() throws Exception {
		// A one-element array lets the anonymous handler set a flag that the enclosing method
		// polls. Failure leaves it false, so the wait runs out and the assert fails.
		boolean[] done = { false };
		net().register("acct", mail, "secret1", null, new ResponseHandler.RegisterHandler() {
			public void onRegisterSuccess(UserInfo info) {
				done[0] = true;
			}

			public void onRegisterFailed(String error) {
			}
		});
		assertTrue(app.runUntil(() -> done[0], 10000));
	}

	private void phoneAccount() throws Exception {
		boolean[] done = { false };
		// Phone registration takes two calls: commitPhone makes the server send a code, then
		// commitVerCode completes the account with the code read from StandInServer.
		net().commitPhone("acct", phone, "secret1", null, new ResponseHandler.registerPhoneHandler() {
			public void onRegisterSuccess(String token) {
				done[0] = true;
			}

			public void onRegisterFailed(String error) {
			}
		});
		assertTrue(app.runUntil(() -> done[0], 10000));
		// done is reset so the second wait needs the second callback.
		done[0] = false;
		net().commitVerCode(phone, StandInServer.lastCode(phone), new ResponseHandler.registerPhone2Handler() {
			public void onCommitSuccess(UserInfo info) {
				done[0] = true;
			}

			public void onCommitFailed(String error) {
			}
		});
		assertTrue(app.runUntil(() -> done[0], 10000));
	}

	/** Avatar from the album: the picker's answer is a picture file, then CropImage crops it. */
	private void pickAvatar(Activity screen, int id) throws Exception {
		// External storage is mounted before the photo flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(screen, id);
		dialogClick(R.id.select_photo_layout);
		Intent pick = started(screen);
		// The album choice must start an ACTION_PICK intent for a result.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 200 by 300 PNG in the cache directory plays the picked album picture.
			Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = started(screen);
		// CropImage is built directly with the crop intent, because started took it out of the
		// queue. Its result bitmap must be 150 pixels wide.
		Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		assertEquals(150, ((Bitmap) shadowOf(cropper).getResultIntent().getParcelableExtra("data")).getWidth());
		// The cropper's result code and intent are handed back to the screen as the crop answer.
		shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** Takes the screen's last start for a result out of the driver's way. */
	private static Intent started(Activity screen) {
		// Drops the start from the application-wide queue, then returns the intent the screen
		// passed to startActivityForResult.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** Turns the latest dialog's wheel on by this many rows and confirms it. */
	private void spin(int wheelId, int rows) throws Exception {
		ViewGroup wheel = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(wheelId);
		app.run(200);
		// The drag distance is rows times the first row's height; for example 9 rows of 40 px is
		// 360 px.
		drag(wheel, rows * wheel.getChildAt(0).getHeight());
		app.run(500);
		dialogClick(R.id.date_picker_ok);
	}

	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// The touch starts one pixel above the bottom edge, moves up 20 px, then dy more, and
		// lifts there. Events are spaced one second apart.
		int x = view.getWidth() / 2, y = view.getHeight() - 1;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y - dy - 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - dy - 20, 0));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks in the most recent dialog, so callers must call it right after the dialog they mean
	 * has opened.
	 */
	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}
}
