/*
 * A compose bar that holds a text field, a voice tool and a picture tool. It owns one PostInfo and
 * hands it to both tools, along with a Handler. The tools send ADD/DEL messages to that Handler,
 * which recolours the matching icon. Pressing send checks login, builds the content from the reply
 * hint and the typed text, validates the post, and runs a PostTask with a SendPostListener. The
 * host must forward onActivityResult and call release and resetStatus. The onClick toggles keep at
 * most one of the two tool panels open.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.KeyboardUtils;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;
import com.iflytek.elpmobile.englishweekly.utils.ToastUtils;
import com.iflytek.elpmobile.utils.ObjectUtils;

/**
 * tool bar view, 3 parts: add voice tool, add picture tool and input text part.
 *
 */
public class ToolBar extends LinearLayout implements Handler.Callback, View.OnClickListener, View.OnFocusChangeListener {
	
	Context context = null;
	private ToolAddPicture addPicture = null;
	private ToolAddVoice addVoice = null;
	private PostInfo postInfo = null;
	private EditText editText = null;
	private TextView sendButton = null;
	ToolbarListener toolbarListener = null;
	/**
	 * Defaults to REPLY, and setTipId sets REPLY again. Only setToolbarType can choose POST.
	 */
	PostType postType = PostType.REPLY;
	private String tipId = null;
	/**
	 * "@" plus a name. It is used both as the prefix of the sent content and in the empty-reply
	 * check in sendPost.
	 */
	private String replyHint = null;
	PostTask postTask = null;
	private Handler toolBarHandler = null;
	private ImageView voiceIcon = null;
	private ImageView pictureIcon = null;
	
	/**
	 * These codes go to toolBarHandler. ToolAddVoice reuses 200 and 201 on its own separate
	 * Handler, so the codes do not collide.
	 */
	public static final int
		ADD_VOICE_MSG = 200,
		DEL_VOICE_MSG = 201,
		ADD_PIC_MSG = 202,
		DEL_PIC_MSG = 203;
	
	LoadingDialog progressDialog = null;
	
	public ToolBar(Context context) {
		super(context, null);
		
		this.initView(context);
	}
	
	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		
		// Created before the tools are looked up, so both tools receive the same instance.
		postInfo = new PostInfo();
		
		View view = LayoutInflater.from(this.context).inflate(R.layout.post_tool_bar, null);
		this.addView(view, new LinearLayout.LayoutParams(-1, -1));
		
		toolBarHandler = new Handler(this);
		
		// add click event listener here
		voiceIcon = (ImageView) findViewById(R.id.add_voice);
		voiceIcon.setOnClickListener(this);
		pictureIcon = (ImageView) findViewById(R.id.add_picture);
		pictureIcon.setOnClickListener(this);
		sendButton = (TextView) findViewById(R.id.reply_send);
		sendButton.setOnClickListener(this);
		
		editText = (EditText) findViewById(R.id.post_input_text);
		editText.setOnFocusChangeListener(this);
		
		addVoice = (ToolAddVoice) findViewById(R.id.add_voice_part);
		addPicture = (ToolAddPicture) findViewById(R.id.add_picture_part);
		// Wired right after lookup, because both tools use the handler and PostInfo without null
		// checks.
		addVoice.setToolBarHandler(toolBarHandler);
		addPicture.setToolBarHandler(toolBarHandler);
		
		addVoice.setPostInfor(postInfo);
		addPicture.setPostInfor(postInfo);
	}
	
	/**
	 * get current post info. from tool bar.
	 * 
	 * @return
	 */
	public PostInfo getPostInfor() {
		return this.postInfo;
	}
	
	/**
	 * set tool bar type.
	 * 
	 * @param type
	 */
	public void setToolbarType(PostType type) {
		this.postType = type;
		
		if (this.postType == PostType.POST) {
			// INVISIBLE keeps the layout space. Because the field is not VISIBLE, onClick and
			// resetStatus skip the text in POST mode.
			this.editText.setVisibility(View.INVISIBLE);
			this.sendButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setToolbarListener(ToolbarListener listener) {
		this.toolbarListener = listener;
	}
	
	/**
	 * set init tip id.
	 * 
	 * @param id
	 */
	public void setTipId (String id, String nickname) {
		this.tipId = id;
		this.postType = PostType.REPLY;
		this.postInfo.setTipId(tipId);
		
		// For example, nickname Tom gives the hint "@Tom".
		replyHint = "@" + nickname;
		this.editText.setHint(replyHint);
	}
	
	/**
	 * will show keyboard when click reply button in message item. 
	 * 
	 * @param replyHint
	 * @param replyId
	 * @param replyName
	 */
	public void onBtnReplyClick(String replyHint, String replyId, String replyName) {
		// Sets the reply target, hint and keyboard together.
		this.postInfo.setTargetId(replyId);
		this.postInfo.setTargetName(replyName);
		
		this.replyHint = "@" + replyHint;
		this.editText.setHint(this.replyHint);
		this.editText.requestFocus();
		
		if (context != null && editText != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * send current post info.
	 */
	public void sendPost() {
		// Invalid if a POST has an empty tip id. Invalid also if the reply text is empty or only
		// the prefix, with no picture or voice path. For example, with hint "@Tom", a reply text
		// of "@Tom: " and nothing attached is rejected.
		boolean invalid = (ObjectUtils.isEmpty(postInfo.getTipId()) && postType == PostType.POST)
				|| ((ObjectUtils.isEmpty(postInfo.getReplyText()) 
						|| ObjectUtils.equals(postInfo.getReplyText(), this.replyHint + ": ")) 
						&& ObjectUtils.isEmpty(postInfo.getPicturePath()) 
						&& ObjectUtils.isEmpty(postInfo.getVoicePath()));
		
		if (invalid) {
			ToastUtils.show(context, "亲，您还没输入内容");
		} else {
			// The context must be a BaseActivity here, or the cast throws.
			progressDialog = new LoadingDialog((BaseActivity) context);
			progressDialog.setMessage("正在发表...");
			
			postInfo.setUserId(UserInfo.getInstance().getUserId());
			postInfo.setUserName(UserInfo.getInstance().getUserName());
			
			postTask = new PostTask(postInfo, postType);
			// The listener gets this toolbar so it can act on the bar when the task reports back.
			postTask.setListener(new SendPostListener(this));
			postTask.execute();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Every tap on a toolbar control first drops text focus and hides the keyboard. Losing
		// focus does not close a panel, because onFocusChange acts only on gain.
		if (context instanceof Activity) {
			editText.clearFocus();
			KeyboardUtils.hideKeyboard(((Activity)context));
		}
		
		switch (view.getId()) {
		// show or hide voice tool
		case R.id.add_voice:
			// Opening voice closes the picture panel, and tapping voice again closes both panels.
			if (addVoice.getVisibility() != View.VISIBLE) {
				addPicture.setVisibility(View.GONE);
				addVoice.setVisibility(View.VISIBLE);
			} else {
				addPicture.setVisibility(View.GONE);
				addVoice.setVisibility(View.GONE);
			}
			break;
			
		// show or hide picture process tool
		case R.id.add_picture:
			if (addPicture.getVisibility() != View.VISIBLE) {
				addPicture.setVisibility(View.VISIBLE);
				// The voice tool is released before it is hidden, so recording or playback stops
				// when the picture panel opens.
				addVoice.release();
				addVoice.setVisibility(View.GONE);
			} else {
				addPicture.setVisibility(View.GONE);
				addVoice.setVisibility(View.GONE);
			}
			break;
			
		case R.id.reply_send:
			String userId = UserInfo.getInstance().getUserId();

			// Logged in means the user id is neither null nor empty.
			Boolean isLogin = !(userId == null || userId.equals(""));
			if (!isLogin) {
				CustomToast.show(context, "亲，您还没有登录哦", 1000);
			} else {
				if(editText.getVisibility() == View.VISIBLE)
					postInfo.setContent(this.replyHint + ": " + editText.getText().toString());
				sendPost();
			}
			break;

		default:
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 200 (gallery) and 201 (camera) are handled by the picture tool, and other
		// codes fall through there.
		addPicture.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ADD_VOICE_MSG:
			voiceIcon.setImageResource(R.drawable.icon_microphone_green);
			break;

		case DEL_VOICE_MSG:
			voiceIcon.setImageResource(R.drawable.icon_microphone);
			break;

		case ADD_PIC_MSG:
			pictureIcon.setImageResource(R.drawable.icon_camera_green);
			break;

		case DEL_PIC_MSG:
			pictureIcon.setImageResource(R.drawable.icon_camera);
			break;

		default:
			break;
		}
		return false;
	}
	
	public void release() {
		if (addVoice != null) {
			addVoice.release();
		}
	}

	/**
	 * Returns the bar to its empty state. It runs repeatedRecord to clear the voice and reset its
	 * icon, and deletePicture to clear the picture and reset its icon. It then closes both panels
	 * and empties the content and reply text.
	 */
	public void resetStatus() {
		if (context instanceof Activity) {
			KeyboardUtils.hideKeyboard(((Activity)context));
		}
		
		if (addVoice != null) {
			addVoice.repeatedRecord();
			addVoice.setVisibility(View.GONE);
		}
		
		if (addPicture != null) {
			addPicture.deletePicture();
			addPicture.setVisibility(View.GONE);
		}
		
		this.postInfo.setContent("");
		this.postInfo.setReplyText("");
		
		// The text field is only cleared while it is visible, which it is not in POST mode.
		if (this.editText.getVisibility() == View.VISIBLE) {
			editText.setText("");
		}
		this.editText.clearFocus();
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focusing the text field closes whichever tool panel is open.
		if (hasFocus) {
			if (addPicture.getVisibility() == View.VISIBLE) {
				addPicture.setVisibility(View.GONE);
			}
			
			if (addVoice.getVisibility() == View.VISIBLE) {
				addVoice.setVisibility(View.GONE);
			}
		}
	}
}
