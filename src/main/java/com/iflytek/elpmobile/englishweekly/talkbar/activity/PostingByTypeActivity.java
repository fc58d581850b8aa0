/*
 * Lets a user compose a new thread for one of three boards. The "type" intent extra picks the
 * board, which sets the header and hint texts and the fid sent with the post. Editing, attachments
 * and sending are handed to the ToolBar, which is wired to both text fields and reports back
 * through the ToolBarListener methods implemented here. Labels for the board are fetched once at
 * startup, and the chosen label id is copied into the post. On success the server reply becomes a
 * ThreadInfo that is broadcast as message 13 to all activities, which ThreadTypeActivity uses to
 * insert the thread into its list.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.talkbar.model.LabelInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostType;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.view.ToolBar;
import com.iflytek.elpmobile.englishweekly.talkbar.view.PostLabelsView;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostingByTypeActivity extends BaseActivity implements
		ToolBar.ToolBarListener, View.OnClickListener {

	private EditText postTitle; // 标题
	private EditText postContent; // 帖子内容

	private ImageView back;

	// 工具条
	private ToolBar mToolBar = null;

	private Dialog mMessageDialog = null;

	/**
	 * Selected label id. It stays "0" until the user picks a label in labelView and is sent as-is
	 * in that case.
	 */
	private String labelId = "0";

	private TextView titleTxt;

	private PostLabelsView labelView;
	/**
	 * Labels from the last successful fetch, used by parseThread to resolve labelId to a name;
	 * null until the request succeeds.
	 */
	List<LabelInfo> mLabelInfos;

	/**
	 * Board id set from type in initView. It must be set before initData runs because the label
	 * request uses it.
	 */
	private String fid;

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_post_by_type);
		init();
	}

	private void init() {
		initView();
		initData();
	}

	private void initView() {
		Intent it = getIntent();
		type = it.getStringExtra("type");
		postTitle = (EditText) findViewById(R.id.post_title);
		postContent = (EditText) findViewById(R.id.post_content);
		back = (ImageView) findViewById(R.id.post_back);
		back.setOnClickListener(backListener);

		mToolBar = (ToolBar) findViewById(R.id.tool_bar);

		// Both edit fields are registered with the toolbar, and it also listens to their focus
		// changes; taps on the fields go to onClick, which hides the toolbar's panels.
		mToolBar.addEdit(postContent, postTitle);
		mToolBar.setToolbarType(PostType.POST);
		mToolBar.setToolbarListener(this);

		postTitle.setOnFocusChangeListener(mToolBar);
		postContent.setOnFocusChangeListener(mToolBar);

		postTitle.setOnClickListener(this);
		postContent.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.title);
		labelView = (PostLabelsView) findViewById(R.id.post_label_view);
		labelView.setmListener(new PostLabelsView.OnSelectListener() {
			@Override
			public void onSelected(String postion) {
				labelId = postion;
			}
		});

		// Any type other than article, interact or feedback leaves fid null and keeps the layout's
		// default texts.
		if (type.equals("article")) {
			titleTxt.setText("上传作文");
			postTitle.setHint("作文标题(必填，40字以内)");
			postContent
					.setHint("输入作文内容（2000字以内）或者直接拍照上传");

			fid = "1";
		} else if (type.equals("interact")){
			titleTxt.setText("上传题目");
			postTitle.setHint("问题标题(必填，40字以内)");
			postContent
					.setHint("输入问题补充说明（2000字以内）或者直接拍照上传");
			fid = "3";
		} else if(type.equals("feedback")){
			titleTxt.setText("意见反馈");
			postTitle.setHint("意见标题(必填，40字以内)");
			postContent
					.setHint("输入意见补充说明（2000字以内）或者直接拍照上传");
			fid = "4";
		}
		
		
		
	}

	public void initData() {

		// The manager registered under id 1 is cast to NetworkManager, and labels are requested
		// for the current fid.
		NetworkManager manager = (NetworkManager) AppEngine.getInstance()
				.getManager((byte) 1);
		manager.getLabelList(fid, new ResponseHandler.LabelListResponseHandler() {
			@Override
			public void onSuccess(List<LabelInfo> labelInfos) {
				mLabelInfos = labelInfos;
				labelView.setLabels(labelInfos);
				labelView.setVisibility(View.VISIBLE);
			}

			// On failure nothing is shown and mLabelInfos stays null, so a post goes out with
			// labelId but parseThread finds no tag name.
			@Override
			public void onFailed(String err) {

			}

		});

	}

	public void commitPostClik() {

		// A title of only whitespace counts as missing. Content is optional, and an empty body is
		// sent as a single space.
		if (StringUtils.isAllSpace(postTitle.getText())) {
			CustomToast.showToast(PostingByTypeActivity.this, "亲，标题还没填写呢",
					1000);
			return;
		}

		// All fields are copied into the toolbar's post object just before sendPost, so text
		// edited up to the tap is included.
		mToolBar.getPostInfor().setSubject(postTitle.getText().toString());
		mToolBar.getPostInfor().setContent(
				StringUtils
						.isEmpty(postContent.getText().toString()) ? " "
						: postContent.getText().toString());
		mToolBar.getPostInfor().setFid(fid);
		mToolBar.getPostInfor().setLabelId(labelId);
		mToolBar.sendPost();
	}

	@Override
	public byte activityId() {
		return 52;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mToolBar.onActivityResult(requestCode, resultCode, data);
	}

	private boolean showMessageBox() {
		// When title, content, picture and voice are all empty there is nothing to lose, so it
		// returns false and callers finish at once. Otherwise it shows a confirm dialog and
		// returns true, and closing is left to leftHandler.
		if (StringUtils.isEmpty(postTitle.getText())
				&& StringUtils.isEmpty(postContent.getText())
				&& StringUtils.isEmpty(mToolBar.getPostInfor().getPicturePath())
				&& StringUtils.isEmpty(mToolBar.getPostInfor().getVoicePath())) {
			return false;
		} else {
			mMessageDialog = MessageBox.showInfo(this, "温馨提示", "确定", "取消",
					"确定放弃正在编辑的帖子？",

					leftHandler, rightHandler);
			return true;
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!showMessageBox()) {
				finish();
			}

		}
	};

	/**
	 * Confirm button: dismisses the dialog, releases the toolbar and closes without posting.
	 */
	private MessageBox.MessageBoxHandler leftHandler = new MessageBox.MessageBoxHandler() {

		@Override
		public void commandHandler() {
			mMessageDialog.dismiss();
			mToolBar.release();
			finish();
		}
	};

	/**
	 * Cancel button: only dismisses the dialog, so editing continues.
	 */
	private MessageBox.MessageBoxHandler rightHandler = new MessageBox.MessageBoxHandler() {

		@Override
		public void commandHandler() {
			mMessageDialog.dismiss();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!showMessageBox()) {
				return super.onKeyDown(keyCode, event);
			}
			// 已弹出放弃编辑确认框，由对话框决定是否关闭
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mToolBar != null) {
			mToolBar.release();
		}
	}

	@Override
	public void sendPostSuccess(JSONObject jsonObject) {
		System.out.println(jsonObject);
		// 将帖子发送到主界面
		ThreadInfo threadInfo = parseThread(jsonObject);
		// ThreadTypeActivity.onHandleMessage treats what 13 as a new thread, with msg.obj as the
		// ThreadInfo.
		Message msg = Message.obtain();
		msg.what = 13;
		msg.obj = threadInfo;
		((ActivityManager) AppEngine.getInstance().getManager(
				(byte) 0)).sendMessageToAll(msg);

		finish();
	}

	@Override
	public void sendPostFailure() {

	}

	/**
	 * Builds the local thread mostly from what was typed, plus the server fields. resultcode is
	 * read first, so a reply without it throws before anything is filled and an empty ThreadInfo
	 * is returned. A later JSONException keeps the fields set so far.
	 */
	private ThreadInfo parseThread(JSONObject jsonObject) {

		// 解析返回JSON，并生成ThreadInfo 实体

		ThreadInfo threadInfo = new ThreadInfo();
		try {
			boolean result = jsonObject.getBoolean("resultcode");

			threadInfo.threadPoster = UserInfo.getInstance().getUserId();
			threadInfo.threadPosterNick = UserInfo.getInstance().getUserName();
			threadInfo.threadPosterAvatar = UserInfo.getInstance()
					.getUserHead();

			threadInfo.threadTopic = postTitle.getText().toString();
			threadInfo.threadTextContent = postContent.getText().toString();
			threadInfo.tag = labelId;
			// The tag name is found by matching labelId against the fetched labels. With no match,
			// including the default "0" when no label has that id, tagName stays unset.
			if(mLabelInfos != null){
				for(int i=0;i<mLabelInfos.size();i++){
					if(labelId.equals(mLabelInfos.get(i).getId())){
						threadInfo.tagName = mLabelInfos.get(i).getLabelName();
						break;
					}
				}
			}

			// Server fields are read only when resultcode is true. The nested result is itself a
			// JSON string that is parsed again.
			if (result) {
				String resultStr = jsonObject.getString("result");
				JSONObject resultJson = new JSONObject(resultStr);

				// 发表帖子的tid
				threadInfo.threadId = resultJson.getString("tid");

				// 图片路径
				String imageUrl = resultJson.getString("imageUrl");

				if (!StringUtils.isEmpty(imageUrl)) {
					// Image URLs arrive as one string joined by '*'; for example, "a.jpg*b.jpg"
					// gives two list entries.
					String[] imageUrlGroup = imageUrl.split("\\*");
					for (int i = 0; i < imageUrlGroup.length; i++) {
						if (imageUrlGroup[i] != null)
							threadInfo.threadImageList.add(imageUrlGroup[i]);
					}
				}

				// 语音路径
				String audioUrl = resultJson.getString("audioUrl");
				// The duration is read only when an audio URL is present.
				if (!StringUtils.isEmpty(audioUrl)) {
					int audioLength = resultJson.getInt("audio_duration");
					threadInfo.threadAudioList.add(threadInfo.new ThreadAudioInfo(
							audioUrl, audioLength));
				}

				// 当前时间
				String nowTime = resultJson.getString("nowTime");
				// Times are offsets from nowTime: for "1000", createTime becomes "998" and
				// modifyTime becomes "997".
				if (!StringUtils.isEmpty(nowTime)) {
					threadInfo.createTime = String
							.valueOf(Long.parseLong(nowTime) - (long) 2);
					threadInfo.modifyTime = String
							.valueOf(Long.parseLong(nowTime) - (long) 3);
					threadInfo.nowTime = nowTime;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return threadInfo;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		// Tapping either edit field closes any open toolbar panels.
		switch (arg0.getId()) {
		case R.id.post_title:
		case R.id.post_content:
			if (mToolBar != null) {
				mToolBar.hiddenAllTools();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void sendPostClickListenter() {
		commitPostClik();
	}

}
