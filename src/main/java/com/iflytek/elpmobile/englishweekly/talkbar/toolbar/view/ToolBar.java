/*
 * Builds a discussion-area input bar: it inflates a layout holding a text field, a send button and
 * three toggle panels (voice, picture, face icons), and hands one shared PostInfor draft to the
 * voice and picture panels so they fill it in directly. Those panels get mHandler, and the
 * messages it receives swap the toolbar icons. On send the bar checks login, then in POST mode
 * hands control to the listener, or in REPLY mode builds the "@name: text" content and submits it
 * through SendPostHttpHelper. It reports the outcome through ToolBarListener and toasts, and
 * resetStatus clears the draft after a success.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.gold.manage.helper.MyJsonHttpHelper;
import com.iflytek.elpmobile.englishweekly.talkbar.faceicon.FaceIconAddTools;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostInfor;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostType;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.SendPostHttpHelper;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.SoftInputUtil;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论区工具栏
 *
 */
public class ToolBar extends LinearLayout implements View.OnClickListener,Handler.Callback,View.OnFocusChangeListener{
	/**
	 * sendPostClickListenter fires only for a POST-type send; sendPostSuccess and sendPostFailure
	 * come from the HTTP callback, and failure also fires when the response cannot be parsed.
	 */
	public interface ToolBarListener{
		/**
		 * 发送数据点击
		 */
		void sendPostClickListenter();
		/**
		 * 发送数据成功
		 */
		void sendPostSuccess(JSONObject result);
		/**
		 * 发送数据失败
		 */
		void sendPostFailure();
	}
	
	/**
	 * Message codes read by handleMessage on mHandler, which the voice and picture panels are
	 * given in initAddView; ADD codes show the "attached" icon and DEL codes restore the default
	 * one.
	 */
	public static final int ADD_VOICE_MSG = 200;
	public static final int DEL_VOICE_MSG = 201;
	public static final int ADD_PIC_MSG = 202;
	public static final int DEL_PIC_MSG = 203;
	
	
	private Context mContext = null;
	
	/**
	 * 语音、图片、表情添加view
	 */
	private ToolAddPicture mToolAddPicture = null;
	private ToolAddVoice mToolAddVoice = null;
	private FaceIconAddTools mToolAddFace = null;
	
	
	/**
	 * 发表信息
	 */
	private PostInfor mPostInfor = null;
	
	/**
	 * 输入框
	 */
	private EditText mInputText = null;
	
	/**
	 * 发表按钮
	 */
	private TextView mSend = null;
	
	
	
	/**
	 * 发表完成的回调函数
	 */
	private ToolBarListener mFinshCallback = null;
	
	
	/**
	 * 发表信息的类型
	 */
	private PostType mType = PostType.REPLY;
	
	/**
	 * 回复的讨论id
	 */
	private String mTipId = null;
	
	/**
	 * "@被回复的人"
	 */
	private String mReplyUser = null;
	
	
	/**
	 * Created anew for every send; the callback reads the response back from this same instance.
	 */
	private SendPostHttpHelper mSendHelper = null;
	
	/**
	 * Built with this view as its Handler.Callback, so handleMessage runs on the thread that
	 * constructed the toolbar.
	 */
	private Handler mHandler = null;
	private ImageView mAddVoice = null;
	private ImageView mAddPicture = null;
	private ImageView faceImage;
	
	
	/**
	 * Created per send and dismissed in both the success and failure callbacks.
	 */
	private LoadingDialog mWaitingDialog = null;
	
	public ToolBar(Context context) {
		super(context, null);
		init(context);
	}
	
	public ToolBar(Context context ,AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	/**
	 * mPostInfor must exist before initView, because initAddView passes it to the panels.
	 */
	private void init(Context context){
		this.mContext = context;
		mPostInfor = new PostInfor();
		initView();
	}
	
	public PostInfor getPostInfor(){
		return this.mPostInfor;
	}
	

	/**
	 * 设置discuss topic的type 
	 * @param type
	 */
	public void setToolbarType(PostType type){
		this.mType = type;
		// Once hidden, the input text is no longer copied into the content on send, and
		// resetStatus leaves it untouched.
		if(mType == PostType.POST){
			mInputText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置回调接口
	 * @param callback
	 */
	public void setToolbarListener(ToolBarListener callback){
		this.mFinshCallback = callback;
	}
	
	/**
	 * 回复调用的
	 * @param tipId
	 * @param replyUsername
	 */
	public void setTipId(String tipId, String replyUsername){
		// Besides storing the topic id, this attaches the face panel to the input field so picked
		// icons go into it.
		mToolAddFace.addEditText(mInputText);
		this.mTipId = tipId;
		this.mType = PostType.REPLY;
		mPostInfor.setTid(mTipId);
		// The same "@name" string later prefixes the content: replyUsername "Li" plus typed "hi"
		// is sent as "@Li: hi".
		this.mReplyUser = "@"+replyUsername;
		mInputText.setHint(mReplyUser);
	}
	
	/**
	 * Argument order is username then user id, the reverse of the four-argument overload; this
	 * form blanks pid and keeps only the reply pid.
	 */
	public void onBtnReplyClick(String replyUsername, String replyUserId, String pid){
		mPostInfor.setToUserId(replyUserId);
		mPostInfor.setReplyPid(pid);
		mPostInfor.setPid("");
		this.mReplyUser = "@"+replyUsername;
		mInputText.setHint(mReplyUser);
		mInputText.requestFocus();
		SoftInputUtil.showViewInput(mContext, mInputText);
	}
	
	/**
	 * Sets pid and replyPid separately, then focuses the field and opens the soft keyboard like
	 * the other overload.
	 */
	public void onBtnReplyClick(String replyUserId, String replyUsername, String pid, String replyPid ){
		mPostInfor.setToUserId(replyUserId);
		mPostInfor.setPid(pid);
		mPostInfor.setReplyPid(replyPid);
		this.mReplyUser = "@"+replyUsername;
		mInputText.setHint(mReplyUser);
		mInputText.requestFocus();
		SoftInputUtil.showViewInput(mContext, mInputText);
	}
	


	
	private boolean isEmptyPostInfor(){
		return (StringUtils.isAllSpace(mPostInfor.getSubject()) && this.mType == PostType.POST)
				||
				( (StringUtils.isAllSpace(mPostInfor.getContent()) || StringUtils.isEqual(mPostInfor.getContent(), mReplyUser+": ")) && 
				mPostInfor.getPicture().size() < 1 && StringUtils.isAllSpace(mPostInfor.getVoicePath()) );
	}
	
	/**
	 * 发送消息
	 */
	public void sendPost(){
		if(isEmptyPostInfor()){
			CustomToast.showToast(mContext, "亲，您还没输入内容", 1000);
			return;
		}
		
		// Requires the context to be a BaseActivity; any other context throws ClassCastException
		// at this cast.
		mWaitingDialog = new LoadingDialog((BaseActivity)mContext);
		mWaitingDialog.showDialog("正在发表...");
		
		// The author identity is read from the UserInfo singleton at send time, not when the bar
		// is built.
		mPostInfor.setUserId(UserInfo.getInstance().getUserId());
		mPostInfor.setUsername(UserInfo.getInstance().getUserName());
		
		mSendHelper = new SendPostHttpHelper(mPostInfor,this.mType);
		mSendHelper.setCallBack(new MyJsonHttpHelper.JsonHttpCallback() {
			
			@Override
			public void onJsonSuccess() {
				mWaitingDialog.dismissDialog();
				// The boolean "resultcode" decides success; on false the "result" string is shown,
				// and a missing key raises JSONException, which takes the failure path.
				JSONObject jObj = (JSONObject) mSendHelper.getResult();
				try {
					boolean resultCode = jObj.getBoolean("resultcode");
					if(resultCode){
						// Only a sent post clears the draft; on a refusal it stays for a retry.
						resetStatus();
						if(mFinshCallback != null){
							mFinshCallback.sendPostSuccess((JSONObject) mSendHelper.getResult());
						}
						CustomToast.showToast(mContext, mType.getSuccessTitle(), 1000);
					}else{
						if(mFinshCallback != null){
							mFinshCallback.sendPostFailure();
						}
						String msg = jObj.getString("result");
						CustomToast.showToast(mContext, msg, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(mFinshCallback != null){
						mFinshCallback.sendPostFailure();
					}
					CustomToast.showToast(mContext, mType.getFialureTitle(), 1000);
				}
			}
			
			@Override
			public void OnJsonFailure() {
				mWaitingDialog.dismissDialog();
				if(mFinshCallback != null){
					mFinshCallback.sendPostFailure();
				}
				CustomToast.showToast(mContext, mType.getFialureTitle(), 1000);
			}
		});
		// The request starts only after the callback is set, so a fast response cannot be missed.
		mSendHelper.sendPostInfor();
	}

	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent and then added with MATCH_PARENT params so the child fills
		// this LinearLayout.
		View child = inflater.inflate(R.layout.tool_bar, null);
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(child, chilidLp);
		
		mHandler = new Handler(this);
		
		mAddVoice = (ImageView) findViewById(R.id.tool_bar_voice_imgv);
		mAddVoice.setOnClickListener(this);
		
		mAddPicture = (ImageView) findViewById(R.id.tool_bar_picture_imgv);
		mAddPicture.setOnClickListener(this);
		
		faceImage = (ImageView) findViewById(R.id.face_icon_imgv);
		faceImage.setOnClickListener(this);
		
		
		
		mSend = (TextView) findViewById(R.id.tool_bar_send);
		mSend.setOnClickListener(this);
		
		mInputText = (EditText) findViewById(R.id.tool_bar_input_text);
		// Focusing the input field collapses every tool panel through onFocusChange.
		mInputText.setOnFocusChangeListener(this);
		// Runs after inflation, because the panels are looked up in the inflated layout.
		initAddView();
	}
	
	private void initAddView(){
		mToolAddVoice = (ToolAddVoice) findViewById(R.id.tool_bar_voice);
		
		mToolAddPicture = (ToolAddPicture) findViewById(R.id.tool_bar_picture);
		
		mToolAddFace = (FaceIconAddTools)findViewById(R.id.face_add_tool);
		
		// Both panels share this handler and the same PostInfor, so their changes land in the
		// draft that sendPost submits.
		mToolAddVoice.setToolBarHandler(mHandler);
		mToolAddPicture.setToolBarHandler(mHandler);
		
		mToolAddVoice.setPostInfor(mPostInfor);
		mToolAddPicture.setPostInfor(mPostInfor);
	}
	
	/**
	 * Lets an outside edit field (and, in the second overload, a title field) receive face icons.
	 */
	public void addEdit(EditText editText) {
		mToolAddFace.addEditText(editText);
	}
	
	public void addEdit(EditText editText,EditText title){
		mToolAddFace.addEditText(editText,title);
	}
	
	/**
	 * A user counts as logged in when the UserInfo id is neither null nor "".
	 */
	private boolean isLogin(){
		String uid = UserInfo.getInstance().getUserId();
		if(uid==null || uid.equals("")){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		// Each click first drops input focus and hides the keyboard, but only when the context is
		// an Activity.
		if(mContext instanceof Activity){
			mInputText.clearFocus();
			SoftInputUtil.hidenSoftInput((Activity)mContext);
		}
		switch (v.getId()) {
		case R.id.tool_bar_voice_imgv:
			// Each icon button shows its own panel and hides the rest, or hides all if its panel
			// was already open; voice resources are released only when switching to the picture or
			// face panel.
			if(mToolAddVoice.getVisibility() != View.VISIBLE){
				mToolAddPicture.setVisibility(View.GONE);
				mToolAddVoice.setVisibility(View.VISIBLE);
				mToolAddFace.setVisibility(View.GONE);
			}else{
				mToolAddPicture.setVisibility(View.GONE);
				mToolAddVoice.setVisibility(View.GONE);
				mToolAddFace.setVisibility(View.GONE);
			}
			break;
		case R.id.tool_bar_picture_imgv:
			if(mToolAddPicture.getVisibility() != View.VISIBLE){
				mToolAddPicture.setVisibility(View.VISIBLE);
				mToolAddVoice.release();							//释放音频资源
				mToolAddVoice.setVisibility(View.GONE);
				mToolAddFace.setVisibility(View.GONE);
			}else{
				mToolAddPicture.setVisibility(View.GONE);
				mToolAddVoice.setVisibility(View.GONE);
				mToolAddFace.setVisibility(View.GONE);
			}
			break;
			
		case R.id.face_icon_imgv:
			if(mToolAddFace.getVisibility()!=View.VISIBLE){
				mToolAddFace.setVisibility(View.VISIBLE);
				mToolAddPicture.setVisibility(View.GONE);
				mToolAddVoice.release();
				mToolAddVoice.setVisibility(View.GONE);
			}else{
				mToolAddPicture.setVisibility(View.GONE);
				mToolAddVoice.setVisibility(View.GONE);
				mToolAddFace.setVisibility(View.GONE);
			}
			break;
		case R.id.tool_bar_send:
			// Logged-out users get a toast and nothing is sent.
			if(!isLogin()){
				CustomToast.showToast(mContext, "亲，您还没有登录哦", 1000);
				break;
			}
			if(this.mType == PostType.POST){
				if(mFinshCallback != null) mFinshCallback.sendPostClickListenter();
			}else if(mType == PostType.REPLY){
				// Content is rebuilt from the field on every send, overwriting whatever a panel
				// may have set.
				if(mInputText.getVisibility()==View.VISIBLE)
					mPostInfor.setContent(mReplyUser + ": " + mInputText.getText().toString());
				sendPost();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The host Activity must forward its results here for picture picking to reach the picture
	 * panel.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		mToolAddPicture.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 释放音频资源
	 */
	public void release(){
		if(mToolAddVoice!=null)
			mToolAddVoice.release();
	}
	
	/**
	 * 隐藏所有工具面板
	 */
	public void hiddenAllTools(){
		mToolAddPicture.setVisibility(View.GONE);
		mToolAddVoice.setVisibility(View.GONE);
		mToolAddFace.setVisibility(View.GONE);
	}
	
	
	/**
	 * Clears the recording, picture, content and subject, but keeps tid, toUserId, pid, replyPid
	 * and mReplyUser, so the next reply goes to the same target.
	 */
	public void resetStatus(){
		if(mContext instanceof Activity)
			SoftInputUtil.hidenSoftInput(((Activity)mContext));
		
		if(mToolAddVoice != null){
			mToolAddVoice.repeatedRecord();
			mToolAddVoice.setVisibility(View.GONE);
		}
		
		if(mToolAddPicture != null){
			mToolAddPicture.deletePicture();
			mToolAddPicture.setVisibility(View.GONE);
		}
		
		

		mPostInfor.setContent("");
		mPostInfor.setSubject("");
		if(mInputText.getVisibility()==View.VISIBLE)
			mInputText.setText("");
		
		mInputText.clearFocus();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ADD_VOICE_MSG:
			mAddVoice.setImageResource(R.drawable.ic_mic_nor1);
			break;
		case DEL_VOICE_MSG:
			mAddVoice.setImageResource(R.drawable.tool_bar_add_voice);
			break;
		case ADD_PIC_MSG:
			mAddPicture.setImageResource(R.drawable.ic_add_nor1);
			break;
		case DEL_PIC_MSG:
			mAddPicture.setImageResource(R.drawable.tool_bar_add_pic);
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus matters; losing it leaves the panels as they are.
		if(hasFocus){
			hiddenAllTools();
		}
	}
}
