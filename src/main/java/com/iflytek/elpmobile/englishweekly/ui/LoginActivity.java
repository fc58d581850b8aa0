/*
 * Runs the sign-in screen. It fills the email field with the last used address and, if a password
 * is stored for it, fills the password field with the decrypted value. Text watchers keep the
 * clear icons and the prefilled password in step with typing. Login checks the input, calls the
 * network manager's login, then stores or removes the encrypted password according to the checkbox
 * before gotoMain. Social sign-in goes through OAuthLoginHelper, which reports back through the
 * IUserRequestListener callbacks near the end.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.UserPwdTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.socialoauth.OAuthLoginHelper;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.user.usermanager.controller.IUserRequestListener;
import com.iflytek.elpmobile.englishweekly.utils.PatternCheck;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.CryptoUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements IUserRequestListener{

	private LoadingDialog mDialog;
	private Button mBtnLogin;
	private EditText mEmail;
	private EditText mPassword;
	private TextView mBtnRegister;
	private TextView mBtnForget;
	private ImageView mBtnSina;
	private ImageView mBtnQQ;
	private ImageView emailClear;
	private ImageView pwdClear;
	private CheckBox savedPwdCBox;
	private boolean isInput = true;
	private String mEmailTemp = "";
	private OAuthLoginHelper mOAuthLoginHelper;
	/**
	 * Set true just before a login request and reset in both login callbacks; while true, presses
	 * on the login button are ignored, so only one request runs at a time.
	 */
	private boolean isLogin = false;
	/**
	 * Mirrors the remember-password checkbox and is read when a login request returns.
	 */
	private boolean isSavePwd = false;
	private PatternCheck mPatternChecker;
	private TextView mTitle;
	private ImageView backBtn;
	/**
	 * False while the password field holds a value filled from the store. Any change to the
	 * password field sets it back to true.
	 */
	private boolean isInPutPwd = true;
	private List<String> mEmailStrs;
	/**
	 * Message code from the "msg_key" extra; -1 when the extra is absent, and gotoMain only
	 * broadcasts it when it is above zero.
	 */
	private int mSendMsg = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_login);
		mSendMsg = getIntent().getIntExtra("msg_key", -1);
		mEmailStrs = ((UserPwdTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("userpwd")).listUserName();
		initUI();
		mOAuthLoginHelper = new OAuthLoginHelper(this, this);
		mDialog = new LoadingDialog(this);
		mPatternChecker = new PatternCheck(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private void initUI() {
		mEmail = (EditText) findViewById(R.id.login_email);
		mPassword = (EditText) findViewById(R.id.login_pwd);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnRegister = (TextView) findViewById(R.id.btn_register);
		mBtnForget = (TextView) findViewById(R.id.btn_forget);
		mBtnSina = (ImageView) findViewById(R.id.login_via_sina);
		mBtnQQ = (ImageView) findViewById(R.id.login_via_qq);
		emailClear = (ImageView) findViewById(R.id.login_email_clear);
		pwdClear = (ImageView) findViewById(R.id.login_pwd_clear);
		savedPwdCBox = (CheckBox) findViewById(R.id.saved_pwd);
		mTitle = (TextView) findViewById(R.id.title);
		backBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		
		mTitle.setText(R.string.login);
		String lastMail = PreferencesUtil.getString("key_userMail", "");
		if (!StringUtils.isEmpty(lastMail)) {
			// Runs before the email watcher is attached further down, so this prefill does not
			// trigger the email watcher.
			mEmail.setText(lastMail);
			emailClear.setVisibility(View.VISIBLE);
			Editable ea = mEmail.getText();
			Selection.setSelection((Spannable) ea, ea.length());
			// Stored passwords are kept encrypted and are decrypted for display; the password
			// watcher is not attached yet either, so isInPutPwd stays false.
			String savedPwd = ((UserPwdTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("userpwd")).queryPwd(lastMail);
			if (!StringUtils.isEmpty(savedPwd)) {
				mPassword.setText(CryptoUtils.decrypt(savedPwd));
				isInPutPwd = false;
			}
		}
		// Defaults to checked when no choice has been saved.
		savedPwdCBox.setChecked(PreferencesUtil.getBoolean("key_savedPwdLastTime", true));
		isSavePwd = savedPwdCBox.isChecked();
		
		mBtnRegister.setOnClickListener(btnClickListener);
		mBtnLogin.setOnClickListener(btnClickListener);
		mBtnSina.setOnClickListener(btnClickListener);
		mBtnQQ.setOnClickListener(btnClickListener);
		mBtnForget.setOnClickListener(btnClickListener);
		emailClear.setOnClickListener(btnClickListener);
		pwdClear.setOnClickListener(btnClickListener);
		backBtn.setOnClickListener(btnClickListener);

		mEmail.addTextChangedListener(mEamilWatcher);
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					emailClear.setVisibility(View.GONE);					
				}else {
					if (!StringUtils.isEmpty(mEmail)) {
						emailClear.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		mPassword.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					pwdClear.setVisibility(View.VISIBLE);
				}else {
					pwdClear.setVisibility(View.GONE);
				}
				// Also fires for setText calls made by the code, which is why matchPwd resets the
				// flag after it fills the field.
				isInPutPwd = true;
			}
		});
		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					pwdClear.setVisibility(View.GONE);					
				}else {
					if (!StringUtils.isEmpty(mPassword)) {
						pwdClear.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		savedPwdCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				isSavePwd = arg1;
				PreferencesUtil.commit("key_savedPwdLastTime", arg1);
			}
		});
	}
	
	private TextWatcher mEamilWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// When the email is edited while the password was prefilled, the password is cleared.
			// The clearing fires the password watcher, which sets isInPutPwd back to true, so this
			// happens once per prefill.
			if (!isInPutPwd) {
				mPassword.setText("");
			}
			if (s.length()>0) {
				emailClear.setVisibility(View.VISIBLE);
				matchPwd();
			}else {
				mEmailTemp = s.toString();
				emailClear.setVisibility(View.GONE);
			}
		}
		
		private void matchPwd(){
			String savedPwd = null;
			if (!StringUtils.isEmpty(mEmail)) {
				savedPwd = ((UserPwdTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("userpwd")).queryPwd(mEmail.getText().toString());
			}
			// Fills only an empty password field, so a password the user typed is never
			// overwritten.
			if (savedPwd != null && StringUtils.isEmpty(mPassword)) {
				mPassword.setText(CryptoUtils.decrypt(savedPwd));
				mPassword.setSelection(CryptoUtils.decrypt(savedPwd).length());
				// Must come after setText, because setText fires the password watcher, which sets
				// the flag to true.
				isInPutPwd = false;
			}
		}
	};
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageViewGoBack:
				finish();
				break;
			case R.id.login_email_clear:
				mEmail.setText("");
				break;
			case R.id.login_pwd_clear:
				mPassword.setText("");
				break;
			case R.id.btn_forget:
				Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
				startActivity(intent);
				//添加统计
				StatService.onEvent(LoginActivity.this, "click_forget_pwd", "default");
				break;
			case R.id.btn_login:
				// Drops presses while a request is pending; the event is logged only for presses
				// that start a login.
				if (!isLogin) {
					//添加统计
					StatService.onEvent(LoginActivity.this, "click_normal_login", "default");
					login();
				}
				break;
			case R.id.btn_register:
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				break;
			case R.id.login_via_qq:
				oauthLogin(EnumSocialType.Tencent);
				//添加统计
				StatService.onEvent(LoginActivity.this, "click_qq_login", "default");
				break;
			case R.id.login_via_sina:
				oauthLogin(EnumSocialType.Sina);
				//添加统计
				StatService.onEvent(LoginActivity.this, "click_weibo_login", "default");
				break;
			default:
				break;
			}
		}
	};

	private void oauthLogin(EnumSocialType type) {
		mOAuthLoginHelper.loginForOAuth(type);
	}

	private void login() {
		// The address is normalised by formatMail before it is checked and sent, so the stored
		// entry is keyed by the formatted form.
		final String email = mPatternChecker.formatMail(mEmail.getText().toString().trim());
		final String password = mPassword.getText().toString();
		// A negative result from checkLoginUser or a false result from checkPassword ends the
		// method before any request or dialog.
		if (mPatternChecker.checkLoginUser(email) < 0 || !mPatternChecker.checkPassword(password))
			return;
		
		isLogin = true;
		mDialog.showDialog("正在登录...");
		((NetworkManager) AppEngine.getInstance().getManager(
				(byte) 1)).login(email, password,
				new ResponseHandler.LoginHandler() {

					@Override
					public void onLoginSuccess(UserInfo info) {
						mDialog.dismissDialog();
						// On success the password is saved encrypted when remember is checked;
						// otherwise any stored entry for this address is deleted.
						UserInfo.saveLoginInfo(password, info);
						if (isSavePwd) {
							((UserPwdTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("userpwd")).insertPwd(email, CryptoUtils.encrypt(password));
						}else {
							((UserPwdTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("userpwd")).deletePwd(email);
						}
						isLogin = false;
						gotoMain();
					}

					@Override
					public void onLoginFailed(String errorDescription) {
						mDialog.dismissDialog();
						isLogin =false;
						// On failure a stored password is removed only when remember is unchecked;
						// with remember checked, the earlier entry stays.
						if (!isSavePwd) {
							((UserPwdTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("userpwd")).deletePwd(email);
						}
						if (!StringUtils.isEmpty(errorDescription)) {
							// 弹出对话框
							if(errorDescription.contains("用户不存在")){
								MessageBox.showInfo(LoginActivity.this, "提示", 
										"下次再说", "注册", 
										"该用户尚未注册，先注册吧，亲~", null,
										new MessageBox.MessageBoxHandler() {							
									@Override
									public void commandHandler() {
										Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
										intent.putExtra("userName", email);
										intent.putExtra("password", password);
										startActivity(intent);
									}
								});
							} else {
								// Any other non-empty error is shown as a toast; an empty
								// description shows nothing.
								CustomToast.showToast(LoginActivity.this, errorDescription, 0);
							}
						}
					}
				});
	}
	
	private void gotoMain() {
		// The rewards calls run on every successful sign-in, through password or social login,
		// before the screen changes.
		RewardsManage.openApp(LoginActivity.this);
		RewardsManage.sign(LoginActivity.this);
		// A positive code means another screen asked for the login. The message goes to all
		// activities and this screen closes, returning to that caller instead of opening
		// MainActivity.
		if (mSendMsg > 0) {
			Message msg = new Message();
			msg.what = mSendMsg;
			((ActivityManager)AppEngine.getInstance().getManager((byte) 0)).sendMessageToAll(msg);
			finish();
		}else {
			// Any activity the manager holds under id 4 is finished before MainActivity starts.
			BaseActivity temp = ((ActivityManager)AppEngine.getInstance().getManager((byte) 0)).getActivity((byte) 4);
			if (temp != null)
				temp.finish();			
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}		
	}	

	@Override
	public void onSuccess(String msg) {
		// 登录成功，关闭本界面
		mDialog.dismissDialog();
		gotoMain();
	}

	@Override
	public void onFailed(String msg) {
		CustomToast.showToast(LoginActivity.this, msg, 1000);
		mDialog.dismissDialog();
	}

	@Override
	public void onLoading() {
		// The dialog is shown only when this screen is the manager's current activity, matched by
		// activityId.
		if (activityId() == ((ActivityManager)AppEngine.getInstance().getManager((byte) 0)).currentActivity().activityId()) {
			mDialog.showDialog("正在登录...");
		}
	}

	@Override
	public void onCancel() {
		// 空方法
	}

	@Override
	public void onNetError(String msg) {
		CustomToast.showToast(LoginActivity.this, msg, 1000);
		mDialog.dismissDialog();
	}

	@Override
	public byte activityId() {
		// Compared with the manager's current activity in onLoading.
		return 1;
	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the title back button, which finishes the
		// screen.
		backBtn.performClick();
	}
}
