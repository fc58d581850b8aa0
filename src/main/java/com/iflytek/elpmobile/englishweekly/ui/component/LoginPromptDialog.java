/*
 * Static helper that shows a login prompt through MessageBox. Every show overload sets mType to
 * LOGIN and stores the context. The left button then starts LoginActivity from the stored context,
 * and the right button does nothing. The state is static and shared, so the most recent call
 * decides which context the left button uses.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;

import com.iflytek.elpmobile.englishweekly.ui.LoginActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;

/**
 * @ClassName: LoginPromptDialog
 * @Description: 登录提示
 * 
 */
public class LoginPromptDialog {
	public static final String TITLE = "提示";
	public static final String MSG_KEY = "msg_key";
	public static final String SURE = "确定";
	public static final String CANCAL = "取消";
	public static final String LONIN_TITLE = "您还没有登录，是否登录？";
	public static final String LONIN_ONE_TITLE = "您还没有登录，是否登录？";
	
	private static OperType mType;
	/**
	 * Holds the context from the most recent show or login call; login() starts the activity from
	 * it.
	 */
	private static Context mContext = null;

	private static MessageBox.MessageBoxHandler mLeftHandler = new MessageBox.MessageBoxHandler() {
		@Override
		public void commandHandler() {
			// Only LOGIN has an action; REGISTER does nothing. Every show method sets mType before
			// the dialog appears, so it is not null when a button is tapped.
			switch (mType) {
			case LOGIN:
				login();
				break;
			}
		}

	};

	private static MessageBox.MessageBoxHandler mRightHandler = new MessageBox.MessageBoxHandler() {
		@Override
		public void commandHandler() {
		}
	};

	private enum OperType {
		LOGIN, REGISTER
	}

	public static void showLoginDialog(Context context) {
		mType = OperType.LOGIN;
		mContext = context;
		MessageBox.showInfo(context, TITLE, "去登录", null, "亲，你还没登录呢，我不知道接下来怎么办~",
				mLeftHandler, mRightHandler);
	}

	public static void showLoginDialog(Context context, String msg) {
		mType = OperType.LOGIN;
		mContext = context;
		MessageBox.showInfo(context, TITLE, "去登录", null, msg, mLeftHandler,
				mRightHandler);
	}

	public static void showLoginDialog(Context context, String msg,
			String positiveBtnStr) {
		mType = OperType.LOGIN;
		mContext = context;
		MessageBox.showInfo(context, TITLE, positiveBtnStr, CANCAL, msg,
				mLeftHandler, mRightHandler);
	}

	/**
	 * Uses the caller's button labels but always shows the fixed not-logged-in message; this
	 * overload takes no message parameter.
	 */
	public static void showLoginDialog(Context context, String msg,
			String positiveBtnStr, String nagativeBtnStr) {
		mType = OperType.LOGIN;
		mContext = context;
		MessageBox.showInfo(context, TITLE, positiveBtnStr, nagativeBtnStr,
				"亲，你还没登录呢，我不知道接下来怎么办~", mLeftHandler, mRightHandler);
	}

	public static void showLoginDialogOne(Context context) {
		mType = OperType.LOGIN;
		mContext = context;
		MessageBox.showInfo(context, TITLE, "去登录", CANCAL, "亲，你还没登录呢，我不知道接下来怎么办~",
				mLeftHandler, mRightHandler);

	}

	/**
	 * Opens the login screen right away with no prompt, and stores the context for later calls.
	 */
	public static void login(Context context) {
		mContext = context;
		login();
	}

	private static void login() {
		Intent loginIntent = new Intent(mContext, LoginActivity.class);
		// 启动登录界面
		loginIntent.putExtra(MSG_KEY, 5);
		mContext.startActivity(loginIntent);
	}
}
