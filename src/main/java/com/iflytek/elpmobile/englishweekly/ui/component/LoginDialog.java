/*
 * Dialog with four tappable views: qq_login, wb_login, goto_login and goto_register. Each one
 * calls the matching LoginDialogListener method, and the qq_login and wb_login taps also record
 * statistics events. Clicks are ignored while no listener is set.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;

public class LoginDialog extends AlertDialog implements View.OnClickListener {

	ImageView qq;
	ImageView weibo;
	TextView login;
	TextView register;
	Context mContext;
	/**
	 * Read at click time, so it can be set or replaced at any point before a tap.
	 */
	private LoginDialogListener listener;

	public LoginDialog(Context context) {
		super(context);
		mContext=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set in onCreate, so findViewById only finds these views once the
		// dialog is being created.
		initView();
		setCancelable(true);
	}

	private void initView() {
		setContentView(R.layout.layout_logindialg);
		qq = (ImageView) findViewById(R.id.qq_login);
		weibo = (ImageView) findViewById(R.id.wb_login);
		login = (TextView) findViewById(R.id.goto_login);
		register = (TextView) findViewById(R.id.goto_register);
		qq.setOnClickListener(this);
		weibo.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);

	}

	public interface LoginDialogListener {
		void onQQLogin();

		void onWeiboLogin();

		void onGotoLogin();

		void onGotoRegister();
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			switch (v.getId()) {
			case R.id.qq_login:
				listener.onQQLogin();
				// The event is recorded after the listener call, so if the listener throws, no
				// event is recorded.
				StatService.onEvent(mContext, "click_qq_login", "default");
				break;
			case R.id.wb_login:
				listener.onWeiboLogin();
				StatService.onEvent(mContext, "click_weibo_login", "default");
				break;
			case R.id.goto_login:
				listener.onGotoLogin();
				break;
			case R.id.goto_register:
				listener.onGotoRegister();
				break;
			}
		}
	}

	public LoginDialogListener getListener() {
		return listener;
	}

	public void setListener(LoginDialogListener listener) {
		this.listener = listener;
	}
	
}
