/*
 * Settings screen that shows the app version name and handles five buttons: update check,
 * feedback, third-party apps, about and back. On a non-wifi connection the update button may ask
 * for confirmation before calling checkUpdate. checkUpdate logs the click and shows a loading
 * dialog under updateLock. It removes that dialog and shows a toast when no network is available.
 * Feedback needs an available network; it then registers the manifest API key and the user's name
 * and contact with FeedbackManager before opening its screen.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.feedback.FeedbackManager;
import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.apk_3rd.Apk3rdActivity;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.DownloadPolicy;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.core.ContextEngine;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.ConfirmDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;
import com.iflytek.elpmobile.englishweekly.utils.PreferenceUtils;
import com.iflytek.elpmobile.utils.AppInfoUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Monitor for replacing updateDialog; because the literal is interned, every SettingActivity
	 * instance locks the same object.
	 */
	private String updateLock = "updateSync";

	private Context context;
	private LoadingDialog updateDialog;

	private ImageButton updateButton;
	private ImageButton feedbackButton;
	private ImageButton thirdPartyAppButton;
	private ImageButton aboutButton;

	private TextView versionText;
	private TextView titleText;
	private ImageView backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		context = SettingActivity.this;

		updateButton = (ImageButton) findViewById(R.id.update_btn);
		versionText = (TextView) findViewById(R.id.about_version);
		feedbackButton = (ImageButton) findViewById(R.id.feedback_btn);
		thirdPartyAppButton = (ImageButton) findViewById(R.id.third_part_btn);
		aboutButton = (ImageButton) findViewById(R.id.about_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleText.setText(R.string.setting_activity_title_text);

		versionText.setText(AppInfoUtils.getVersionName(this));

		updateButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		thirdPartyAppButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	@Override
	public byte activityId() {
		return 22;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_btn:
			// 当前非wifi时先提示
			if (PreferenceUtils.getBoolean("alert_in_unwifi", true)
					&& NetworkUtils.isConnected(this)
					&& !NetworkUtils.isWifi(this)
					&& DownloadPolicy.needsAlert()) {
				// All four checks must hold: the non-wifi alert is not switched off, a network is
				// connected, it is not wifi, and DownloadPolicy asks for it. The two listeners
				// then handle the choice, and if any check fails checkUpdate runs directly.
				ConfirmDialog.showChoiceDialog(SettingActivity.this,"现在不是wifi环境，更新会花你一点流量…","本次启动后不再提醒","先算了吧","继续更新",
						new UpdateAlertCancelListener(this),
						new UpdateAlertConfirmListener(this));
			} else {
				checkUpdate();
			}
			break;
		case R.id.feedback_btn:
			// Connectivity comes from the context of the engine the provider returns for id 0,
			// cast to ContextEngine, rather than from this activity.
			ConnectivityManager connectivityManager = (ConnectivityManager) ((ContextEngine) EngineProvider
					.getInstance()
					.getEngine((byte) 0)).getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				String API_KEY = AppInfoUtils.getMetaData(this, "api_key");
				// Feedback opens only when the manifest meta-data "api_key" is non-empty, yet the
				// click event is logged whenever a network is available, even with no key.
				if (!TextUtils.isEmpty(API_KEY)) {
					FeedbackManager feedBackManager = FeedbackManager
							.getInstance(this);
					feedBackManager.register(API_KEY);
					String userName = UserInfo.getInstance().getUserName();
					// The contact falls back to the mail address when the phone is null or empty.
					String phoneNumber = TextUtils.isEmpty(UserInfo
							.getInstance().getUserPhone()) ? UserInfo
							.getInstance().getUserMail() : UserInfo
							.getInstance().getUserPhone();
					feedBackManager.setUserInfo(userName, phoneNumber);
					feedBackManager.startFeedbackActivity();
				}
				StatService.onEvent(context, "click_feedback", "default");
				MobclickAgent.onEvent(context, "click_feedback");
			} else {
				CustomToast.show(context, "网络君不给力~", 1000);
			}
			break;
		case R.id.third_part_btn:
			Intent intent = new Intent();
			intent.setClass(context, Apk3rdActivity.class);
			startActivity(intent);
			break;
		case R.id.about_btn:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.title_back:
			finish();
			break;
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

	/**
	 * Package-private and final, so classes in this package can call it and subclasses cannot
	 * override it. It logs the click, then under the lock dismisses any earlier dialog before
	 * showing a new one, so the field holds at most one.
	 */
	final void checkUpdate() {
		StatService.onEvent(context, "click_update", "default");
		MobclickAgent.onEvent(context, "click_update");
		synchronized (updateLock) {
			if (updateDialog != null) {
				updateDialog.dismiss();
				updateDialog = null;
			}
			updateDialog = new LoadingDialog(this);
			updateDialog.show("检查更新中...", false);
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) ((ContextEngine) EngineProvider
				.getInstance()
				.getEngine((byte) 0)).getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active or no available network, the new dialog is taken down again under the
		// same lock and a toast is shown.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			synchronized (updateLock) {
				if (updateDialog != null) {
					updateDialog.dismiss();
					updateDialog = null;
				}
			}
			CustomToast.show(this, "网络君不给力~", 1000);
		}
	}

}
