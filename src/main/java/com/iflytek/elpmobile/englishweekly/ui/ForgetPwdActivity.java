/*
 * Starts password recovery from a single input field. The text is normalized by
 * PatternCheck.formatMail and classified by checkLoginUser. Result 0 requests a verification code
 * and opens VerCodeActivity with the returned user id. Result 1 requests a reset email and moves
 * to RestPwdByEmailActivity, and any other result starts no request. The send button is made
 * unclickable on tap and made clickable again on every outcome, so a second request cannot start
 * while one is pending.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.utils.PatternCheck;

/**
 * 忘记密码界面
 * 
 */

public class ForgetPwdActivity extends BaseActivity {

	public final static String TAG = "ForgetPwdActivity";

	private EditText mMail;
	private Button mBtnSendMail;// 发送邮件按钮
	private PatternCheck mChecker;
	/**
	 * A single LoadingDialog, created in onCreate and reused by both requests.
	 */
	private LoadingDialog mDialog;
	private TextView mTitle = null;
	private ImageView mBackBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forgetpwd);
		mChecker = new PatternCheck(this);
		mDialog = new LoadingDialog(this);
		initUI();
	}

	private void initUI() {

		mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		mBackBtn.setOnClickListener(btnClickListener);

		mMail = (EditText) findViewById(R.id.forgetpwd_mail);/* 邮件 */

		mBtnSendMail = (Button) findViewById(R.id.forgetpwd_sendmail);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.forget_password_title);
		mBtnSendMail.setOnClickListener(btnClickListener);
	}

	/* 发送邮件 */
	private void sendMail() {
		// The same formatted value is classified, sent, and handed to the next screen.
		final String mail = mChecker.formatMail(mMail.getText().toString().trim());
		int result = mChecker.checkLoginUser(mail);

		if (result == 0) {
			mDialog.showDialog("正在获取验证码…");
			NetworkManager nm = (NetworkManager) AppEngine.getInstance()
					.getManager((byte) 1);
			// On success the extras carry userId, the input under "phone", and choice 1. This
			// screen stays open, unlike the email path, which finishes.
			nm.findStep1(mail, new ResponseHandler.verCodeFindHandler() {

				@Override
				public void onSuccess(String userId) {
					mDialog.dismissDialog();
					mBtnSendMail.setClickable(true);
					Intent intent = new Intent(ForgetPwdActivity.this,
							VerCodeActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("phone", mail);
					intent.putExtra("choice", 1);
					startActivity(intent);
				}

				@Override
				public void onFailed(String msg) {
					mDialog.dismissDialog();
					mBtnSendMail.setClickable(true);
					MessageBox.showInfo(ForgetPwdActivity.this, msg);
				}

			});
		} else if (result == 1) {
			mDialog.showDialog("正在发送邮件...");
			NetworkManager nm = (NetworkManager) AppEngine.getInstance()
					.getManager((byte) 1);
			nm.forgetPwd(mail, new ResponseHandler.ForgetPwdHandler() {
				@Override
				public void onSendMailSuccess() {
					mDialog.dismissDialog();
					mBtnSendMail.setClickable(true);
					Intent intent = new Intent(ForgetPwdActivity.this,
							RestPwdByEmailActivity.class);
					intent.putExtra("email", mail);
					startActivity(intent);
					finish();
				}

				@Override
				public void onSendMailFailed(String errorDescription) {
					mBtnSendMail.setClickable(true);
					mDialog.dismissDialog();
					MessageBox.showInfo(ForgetPwdActivity.this,
							errorDescription);
				}
			});
		} else {
			// For input that fits neither form, only the button is made clickable again; no
			// request or message is issued here.
			mBtnSendMail.setClickable(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public byte activityId() {
		// 3 is this screen's id for BaseActivity.
		return 3;
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageViewGoBack:
				finish();
				break;

			case R.id.forgetpwd_sendmail:
				// Disabled before sendMail so repeated taps cannot start duplicate requests; each
				// path in sendMail re-enables it.
				mBtnSendMail.setClickable(false);
				sendMail();
				break;
			}
		}
	};

}
