/*
 * A press-and-hold voice recorder for a post. A touch down sends START_RECORD and a release or
 * cancel sends END_RECORD through this view's own Handler, which starts or stops RecordHelper and
 * swaps the button text and colour. RecordHelper reports the duration back through recordEnd, and
 * showRecord stores it with the fixed voice path in PostInfor and replaces the button with the
 * AudioPlay view. The AudioPlay re-record callback, repeatedRecord, undoes this. The tool bar
 * handler gets 200 when a recording is stored and 201 when it is cleared, so setToolBarHandler and
 * setPostInfor must come before a recording ends.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostInfor;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.recorder.RecordHelper;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.PostConstants;

public class ToolAddVoice extends LinearLayout implements View.OnTouchListener, Handler.Callback, RecordHelper.RecordImp, AudioPlay.RepeatRecordImp{
	
	/**
	 * 录音辅助对象实例
	 */
	private RecordHelper mRecordHelper = null;
	
	/**
	 * 按住说话按钮 
	 */
	private Button mRecordBtn = null;
	
	/**
	 * 展示录音界面
	 */
	private AudioPlay mShowRecordView = null;
	
	/**
	 * 上下文对象实例
	 */
	private Context mContext;
	
	private PostInfor mPostInfor = null;
	
	/**
	 * 最后一次触屏时间
	 */
	private long mTouchTime = 0;
	
	/**
	 * 普通情况下按钮表面显示的文字
	 */
	private final static String NOR_TITLE = "请按住说话";
	
	/**
	 * 按键按下的情况下按钮表明显示的文字
	 */
	private final static String PRESS_TITLE = "松开结束";
	
	/**
	 * 普通情况下按钮表面文字的颜色
	 */
	private final static String NOR_COLOR = "#ffffff";
	
	/**
	 * 按键按下时按钮表面文字的颜色
	 */
	private final static String PRESS_COLOR = "#2c2c2c";
	
	/**
	 * 录制音频开始消息
	 */
	private final static int START_RECORD = 200;
	
	
	/**
	 * 录制音频结束消息
	 */
	private final static int END_RECORD = 201;
	
	/**
	 * 工具栏操作事件接收消息的句柄
	 */
	private Handler mToolBarHandler = null;
	
	/**
	 * 创建一个处理器对象实例
	 */
	private Handler mHandler = null;
	
	/**
	 * 是否正在录音
	 */
	private boolean isRecording = false;
	
	public ToolAddVoice(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		initView();
		
		// Created after initView and given this view as its RecordImp, so recordEnd is called
		// here.
		mRecordHelper = new RecordHelper(mContext);
		mRecordHelper.setRecordCallback(this);
	}

	public ToolAddVoice(Context context) {
		super(context, null);
		
		this.mContext = context;
		initView();
	}
	
	/**
	 * 设置工具栏事件处理接收消息的句柄
	 * @param toolBarHandler
	 */
	public void setToolBarHandler(Handler toolBarHandler){
		
		this.mToolBarHandler = toolBarHandler;
	}
	
	/**
	 * 设置添加内容
	 * @param postInfor 添加内容
	 */
	public void setPostInfor(PostInfor postInfor){
		
		this.mPostInfor = postInfor;
	}

	
	/**
	 * 初始化界面
	 */
	private void initView(){
		
		View child = LayoutInflater.from(mContext).inflate(R.layout.tool_add_voice, null);
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		this.addView(child, chilidLp);
		
		mRecordBtn = (Button)findViewById(R.id.tool_record_btn);
		mRecordBtn.setOnTouchListener(this);
		
		mShowRecordView = (AudioPlay)findViewById(R.id.tool_repeat_record);
		mShowRecordView.setRecordCallback(this);
		
		// This view is the Handler's callback, so START_RECORD and END_RECORD reach handleMessage
		// on the constructing thread's looper.
		mHandler = new Handler(this);
		
	}
	
	/**
	 * 显示录音的总时长
	 * @param duration 录音时长
	 */
	private void showRecord(int duration){
		
		// Cleared first so a zero-length result still ends the recording state.
		isRecording = false;
		
		// A duration of 0 stores nothing and leaves the record button showing.
		if (duration == 0) {
			return;
		}
		mToolBarHandler.sendEmptyMessage(200);
		mPostInfor.setVoiceDurtion(duration);
		// Always the fixed voice path, which is the file AudioPlay plays back.
		mPostInfor.addVoicePath(PostConstants.ADD_VOICE_PATH);
		mRecordBtn.setVisibility(View.GONE);
		mShowRecordView.setVisibility(View.VISIBLE);
		mShowRecordView.setTimeDuration(duration);
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// While recording, only UP and CANCEL get through, so a further DOWN cannot start a second
		// recording.
		if (isRecording && (event.getAction() != MotionEvent.ACTION_UP
				&& event.getAction() != MotionEvent.ACTION_CANCEL) ) {
			
			return true;
		}

		// For 1000 ms after a release every event is dropped, e.g. a release at t and a down at
		// t+400 ms does nothing.
		if (System.currentTimeMillis() - mTouchTime < 1000) {
			return true;
		}
		
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				isRecording = true;
				
				mHandler.sendEmptyMessage(START_RECORD);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				// The cooldown starts at the release, not at the press.
				mTouchTime = System.currentTimeMillis();
				mHandler.sendEmptyMessage(END_RECORD);
				break;
	
			default:
				break;
		}
		
		// Every event is consumed, so the button's own touch handling never runs.
		return true;
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		
		// Stops recording and also stops any playback in the AudioPlay view.
		mRecordHelper.release();
		mShowRecordView.stopPlay();
		
	}
	
	/**
	 * 录音结束时调用的方法
	 */
	@Override
	public void recordEnd(int duration) {
		
		showRecord(duration);	
	}

	@Override
	public void repeatedRecord() {
		
		// 201 tells the tool bar handler that the voice was removed, before PostInfor is cleared.
		mToolBarHandler.sendEmptyMessage(201);
		mPostInfor.setVoiceDurtion(0);
		mPostInfor.clearVoicePath();
		mRecordBtn.setVisibility(View.VISIBLE);
		mShowRecordView.setVisibility(View.GONE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		switch (msg.what) {
			case START_RECORD:
						
				mRecordHelper.startRecord();
				mRecordBtn.setText(PRESS_TITLE);
				mRecordBtn.setTextColor(Color.parseColor(PRESS_COLOR));
				break;
			case END_RECORD:
							
				mRecordHelper.stopRecord();
				mRecordBtn.setText(NOR_TITLE);
				mRecordBtn.setTextColor(Color.parseColor(NOR_COLOR));
				// The flag is also cleared here so the next press works even if recordEnd has not
				// arrived.
				isRecording = false;
				
				break;
	
			default:
				break;
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}
}
