/*
 * Binds a phone number to the signed-in user. The entered number is trimmed and checked by
 * PatternCheck, then sent with the user id through the NetworkManager, and a loading dialog covers
 * the wait. On success VerCodeActivity is started with the number and a choice of 2, and this
 * screen closes; on failure the server's message is shown as a toast. The send button is disabled
 * on tap and enabled again on every outcome, so a second request cannot start while one is
 * pending.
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
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.utils.PatternCheck;

public class BindPhoneActivity extends BaseActivity{

	private ImageView backBtn;
	private TextView mTitle;
	private PatternCheck mChecker;
	private EditText phoneNumTxt;
	private Button sendBtn;
	private LoadingDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bindphone);
		mChecker = new PatternCheck(this);
		mDialog = new LoadingDialog(this);
		initUI();
	}
	
	
	private void initUI(){
		backBtn = (ImageView)findViewById(R.id.imageViewGoBack);
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText(R.string.bind_phone);
		phoneNumTxt = (EditText)findViewById(R.id.bind_phone_num);
		sendBtn = (Button)findViewById(R.id.send);
		backBtn.setOnClickListener(btnClickListener);
		sendBtn.setOnClickListener(btnClickListener);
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
	 * Shared by the back image and the send button, told apart by view id.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.imageViewGoBack:
					finish();
					break;
				case R.id.send:
					String phoneNum = phoneNumTxt.getText().toString().trim();
					// Disabled before validation; sendPhoneNum enables it again on the invalid
					// path and in both network callbacks.
					sendBtn.setClickable(false);
					sendPhoneNum(phoneNum);					
					break;
				}	
			}
		};
		
		private void sendPhoneNum(final String phoneNum){
			// A number that fails the check sends no request and only re-enables the button.
			if(mChecker.checkPhoneNumInBind(phoneNum)){
				
				mDialog.showDialog("正在获取验证码…");	
				// The manager is fetched by byte key 1 and cast, so a different manager under that
				// key would throw ClassCastException here.
				NetworkManager manager = (NetworkManager) AppEngine.getInstance()
						.getManager((byte) 1);
				manager.bindPhone(UserInfo.getInstance().getUserId(), phoneNum, new ResponseHandler.findPhoneHandler() {
					
					@Override
					public void onSuccess() {

						mDialog.dismissDialog();
						sendBtn.setClickable(true);
						// Passes the number so the next screen can go on with the verification
						// code step.
						Intent intent = new Intent(BindPhoneActivity.this,VerCodeActivity.class);
						intent.putExtra("phone", phoneNum);
						intent.putExtra("choice", 2);
						startActivity(intent);
						finish();
					}
					
					@Override
					public void onFailed(String msg) {
						mDialog.dismissDialog();
						sendBtn.setClickable(true);
						// The failure message comes as-is from the network layer, with 1000 as the
						// toast's duration argument.
						CustomToast.showToast(BindPhoneActivity.this, msg, 1000);
					}
				});
				
			}else{
				sendBtn.setClickable(true);
			}
			
		}
	@Override
	public byte activityId()
	{
		// Fixed identifier 25 that the base activity asks each screen for.
		return 25;
	}
}
