/*
 * Lets the user compose a new thread with a title, a body and the attachments handled by the
 * embedded ToolBar, which holds the post data and performs the send. The toolbar calls
 * sendPostClickListenter, which validates the input and fills the post. It then calls
 * sendPostSuccess with the server JSON, which is turned into a ThreadInfo, sent on as a message,
 * and followed by closing the screen. Leaving by the back icon or back key asks for confirmation
 * when anything has been entered. The toolbar is released on pause and when the user confirms
 * leaving.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostType;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.view.ToolBar;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖界面
 * 
 */
public class PostingActivity extends BaseActivity implements ToolBar.ToolBarListener, View.OnClickListener {

	/**
	 * 发帖的标题
	 */
	private EditText postTitle;

	/**
	 * 发帖的内容
	 */
	private EditText postContent;

	private ImageView back;

	private ToolBar mToolBar = null;

	private Dialog mMessageDialog = null;

	/**
	 * Closes directly only when showMessageBox reports nothing to discard; otherwise the dialog's
	 * handlers decide.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!showMessageBox()) {
				finish();
			}
		}
	};

	/**
	 * MessageBox的左边监听(确定）
	 */
	private MessageBox.MessageBoxHandler leftHandler = new MessageBox.MessageBoxHandler() {
		@Override
		public void commandHandler() {
			// Confirming discards the draft: the dialog is dismissed and the toolbar released
			// before the activity finishes.
			mMessageDialog.dismiss();
			mToolBar.release();
			finish();
		}
	};

	/**
	 * MessageBox的右边监听（取消)
	 */
	private MessageBox.MessageBoxHandler rightHandler = new MessageBox.MessageBoxHandler() {

		@Override
		public void commandHandler() {
			mMessageDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_post);
		init();
	}

	private void init() {
		initView();

	}

	private void initView() {

		postTitle = (EditText) findViewById(R.id.post_title);
		postContent = (EditText) findViewById(R.id.post_content);

		back = (ImageView) findViewById(R.id.post_back);
		back.setOnClickListener(backListener);

		mToolBar = (ToolBar) findViewById(R.id.tool_bar);
		// The toolbar receives both edit fields and their focus changes; tapping either field
		// hides its tool panels through onClick.
		mToolBar.addEdit(postContent, postTitle);
		mToolBar.setToolbarType(PostType.POST);
		mToolBar.setToolbarListener(this);
		postTitle.setOnFocusChangeListener(mToolBar);
		postContent.setOnFocusChangeListener(mToolBar);
		postTitle.setOnClickListener(this);
		postContent.setOnClickListener(this);
	}

	public void commitPostClick() {
		// A title of only whitespace is rejected. Otherwise the subject, an fid and label of "0",
		// and the content are set on the toolbar's post data before sending.
		if (StringUtils.isAllSpace(postTitle.getText())) {
			CustomToast.showToast(this, "亲，标题还没填写呢", 1000);
		} else {
			mToolBar.getPostInfor().setSubject(postTitle.getText().toString());
			mToolBar.getPostInfor().setFid("0");
			mToolBar.getPostInfor().setLabelId("0");
			mToolBar.getPostInfor().setContent(
					StringUtils.isEmpty(postContent.getText().toString()) ? " " : postContent.getText().toString());
			mToolBar.sendPost();
		}
	}

	@Override
	public byte activityId() {
		return 31;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from screens started by the toolbar are handed on to it.
		mToolBar.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 返回时弹出提示框
	 */
	private boolean showMessageBox() {
		// Returns false when the title, content, picture path and voice path are all empty, so the
		// caller may close at once. Otherwise it shows the confirm dialog and returns true.
		boolean flag;
		if (StringUtils.isEmpty(postTitle.getText()) && StringUtils.isEmpty(postContent.getText())
				&& StringUtils.isEmpty(mToolBar.getPostInfor().getPicturePath())
				&& StringUtils.isEmpty(mToolBar.getPostInfor().getVoicePath())) {
			flag = false;
		} else {
			mMessageDialog = MessageBox.showInfo(this, "温馨提示", "确定", "取消", "确定放弃正在编辑的帖子？", leftHandler,
					rightHandler);
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key while the dialog is shown, so the activity stays
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!showMessageBox()) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Released on every pause, not only on exit.
		if(mToolBar != null)
			mToolBar.release();
	}

	@Override
	public void sendPostClickListenter() {
		commitPostClick();
	}

	@Override
	public void sendPostSuccess(JSONObject object) {
		System.out.println(object);
		// The parsed thread is sent as the object of a message with what 13 to another activity
		// through the activity manager, for the local list refresh described on parseThread.
		ThreadInfo info = parseThread(object);
		Message msg = Message.obtain();
		msg.what = 13;
		msg.obj = info;
		((ActivityManager) AppEngine.getInstance().getManager((byte) 0)).sendMessageByActivityId((byte) 4, msg);
		finish();
	}

	@Override
	public void sendPostFailure() {

	}

	/**
	 * 解析发帖返回的json--> ThreadInfo类， 用来做本地列表刷新
	 * @param json
	 * @return 帖子对象
	 */
	private ThreadInfo parseThread(JSONObject json) {
		ThreadInfo thread = new ThreadInfo();
		try {
			// Poster and text fields are filled from the user profile and the edit fields even
			// when resultcode is false. A JSONException leaves the thread partly filled, and it is
			// still returned.
			boolean success = json.getBoolean("resultcode");

			// 帖子发布者setting
			thread.threadPoster = UserInfo.getInstance().getUserId();
			thread.threadPosterNick = UserInfo.getInstance().getUserName();
			thread.threadPosterAvatar = UserInfo.getInstance().getUserHead();

			// 帖子topic
			thread.threadTopic = postTitle.getText().toString();
			// 帖子内容
			thread.threadTextContent = postContent.getText().toString();

			if (success) {
				String content = json.getString("result");
				// The result field holds a JSON object encoded as a string, so it is parsed a
				// second time.
				JSONObject obj = new JSONObject(content);

				// 帖子id
				thread.threadId = obj.getString("tid");

				// 帖子图片加入list
				String imageUrl = obj.getString("imageUrl");
				if (!StringUtils.isEmpty(imageUrl)) {
					// Several image URLs arrive joined by '*'; for example, a.jpg*b.jpg adds two
					// entries.
					String str[] = imageUrl.split("\\*");
					for (int i = 0; i < str.length; i++) {
						if (str[i] != null) {
							thread.threadImageList.add(str[i]);
						}

					}
				}

				// 帖子语音信息加入list
				String audioUrl = obj.getString("audioUrl");
				if (!StringUtils.isEmpty(audioUrl)) {
					// A duration is read only when an audio URL is present.
					int audioLength = obj.getInt("audio_duration");
					thread.threadAudioList.add(thread.new ThreadAudioInfo(audioUrl, audioLength));
				}
				// 用服务器返回的nowTime推算createTime(减2)和modifyTime(减3)
				String nowTime = obj.getString("nowTime");
				if (!StringUtils.isEmpty(nowTime)) {
					thread.createTime = String.valueOf(Long.parseLong(nowTime) - 2);
					thread.modifyTime = String.valueOf(Long.parseLong(nowTime) - 3);
					thread.nowTime = nowTime;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return thread;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_title:
		case R.id.post_content:
			if(mToolBar != null)
				mToolBar.hiddenAllTools();
			break;

		default:
			break;
		}
	}
}
