/*
 * A hold-to-talk voice tool. Pressing the button posts message 200 to start the
 * VoiceInputRecorder, and releasing it posts 201 to stop. The recorder reports back through
 * recordEnd with the clip length. recordEnd stores the path and duration in the shared PostInfo,
 * tells the toolbar handler, and swaps the button for the AudioPlay view. Confirming delete in
 * AudioPlay calls repeatedRecord, which undoes all of that. The recording flag and lastTouchTime
 * together decide which touch events are acted on.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar;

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
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.VoiceInputRecorder;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.VoiceRecordCallback;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.RecordPaths;

/**
 * Add voice view. Continuously push button to add voice info.
 *
 */
public class ToolAddVoice extends LinearLayout implements Handler.Callback, View.OnTouchListener, VoiceRecordCallback, RecordListener {
	
	private Context context;
	
	private VoiceInputRecorder recorder = null;
	private Button voiceButton = null;
	private AudioPlay audioPlay = null;
	private PostInfo postInfo = null;
	/**
	 * Time of the last release. Any touch that passes the filter within 1000 ms of it is
	 * swallowed.
	 */
	private long lastTouchTime = 0;
	private Handler toolBarHandler = null;
	private Handler handler = null;
	/**
	 * Set on press and cleared by message 201 or by recordEnd. While it is true, only release and
	 * cancel events pass the filter.
	 */
	private boolean recording = false;
	
	public ToolAddVoice(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}
	
	public ToolAddVoice(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initView();
		
		// The recorder is created only in this constructor, the one layout inflation calls.
		recorder = new VoiceInputRecorder(this.context);
		recorder.setCallback(this);
	}
	
	public void setToolBarHandler(Handler handler) {
		this.toolBarHandler = handler;
	}

	public void setPostInfor(PostInfo postInfo) {
		this.postInfo = postInfo;
	}
	
	private void initView() {
		View view = LayoutInflater.from(this.context).inflate(R.layout.post_tool_add_voice, null);
		this.addView(view, new LinearLayout.LayoutParams(-1, -1));
		
		voiceButton = (Button) findViewById(R.id.btn_speak);
		voiceButton.setOnTouchListener(this);
		
		audioPlay = (AudioPlay) findViewById(R.id.record_voice);
		
		// A confirmed delete in the player comes back here as repeatedRecord.
		audioPlay.setRecordCallback(this);
		
		handler = new Handler(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Worked case: press at t=0 starts recording, and moves are ignored. Release at t=3000
		// sets lastTouchTime and sends 201. A new press at t=3500 is swallowed, while one at
		// t=4200 starts a new recording.
		if (!recording || (recording && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL))) {
			//防止releae event 两次触发，所以这里直接进行事件的过滤
			if (System.currentTimeMillis() - lastTouchTime < 1000) {
				return true;
			}
			
			switch (event.getAction()) {
			// touch down, start record voice
			case MotionEvent.ACTION_DOWN:
				this.recording = true;
				handler.sendEmptyMessage(200);
				break;
			
			// touch release, stop record voice.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// to process release button twice times
				lastTouchTime = System.currentTimeMillis();
				
				handler.sendEmptyMessage(201);
	            break;

			default:
				break;
			}
		}
		
		// Always consumes the event, so the button gets the whole gesture whether or not it was
		// acted on.
		return true;
	}
	
	/**
	 * Cancels recording and stops audio playback.
	 */
	public void release() {
		// ToolBar calls this when the picture tool opens or the screen is released, so recording
		// or playback does not continue off-screen.
		recorder.cancel();
		audioPlay.stopPlay();
	}

	@Override
	public void recordEnd(final int duration) {
		
		recording = false;
		
		// A zero-length result stores nothing and leaves the button visible. Only the flag is
		// cleared.
		if (duration == 0) {
			return;
		}
		
		// mark voice as added on the tool bar
		toolBarHandler.sendEmptyMessage(ToolBar.ADD_VOICE_MSG);
		
		postInfo.setVoiceDuration(duration);
		// This is the fixed path AudioPlay reads when it plays the clip back.
		postInfo.setVoicePath(RecordPaths.audioPath);
		
		voiceButton.setVisibility(View.GONE);
		
		audioPlay.setVisibility(View.VISIBLE);
		audioPlay.setTimeDuration(duration);
	}
	
	@Override
	public void repeatedRecord() {
		toolBarHandler.sendEmptyMessage(ToolBar.DEL_VOICE_MSG);
		
		postInfo.setVoiceDuration(0);
		postInfo.clearVoice();

		voiceButton.setVisibility(View.VISIBLE);
		audioPlay.setVisibility(View.GONE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		
		// start recording
		case 200:
			// The button label shows the user that releasing will end the recording.
			recorder.startRecording();
			
			voiceButton.setText("松开结束");
			voiceButton.setTextColor(Color.parseColor("#2c2c2c"));
			
			break;

		// stop recording
		case 201:
			recorder.stopRecording();

			voiceButton.setText("请按住说话");
			voiceButton.setTextColor(Color.parseColor("#ffffff"));
			
			recording = false;
			break;

		default:
			break;
		}
		// Returning false lets Handler's own handleMessage run as well; the plain Handler built in
		// initView does nothing there.
		return false;
	}
}
