/*
 * A compact player for the voice clip the user has just recorded, with a control to play or stop
 * it, a duration label and a delete control that asks for confirmation before telling its owner to
 * record again. A replay click switches between startRecord and stopPlay, using the playing flag
 * to choose. startRecord builds an AudioRecorder for the clip at RecordPaths.audioPath and starts
 * it. When the recorder reports its end, RecordFinishListener calls stopPlay. stopPlay drops the
 * recorder, so each new start builds a fresh one from the current file. The icon changes are
 * posted through PlaybackHandler.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.AudioRecorder;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.FileValidator;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.RecordPaths;
import com.iflytek.elpmobile.englishweekly.ui.base.ConfirmDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.DialogButtonListener;
import com.iflytek.elpmobile.englishweekly.utils.ToastUtils;

import java.io.File;

/**
 * Audio play view for message reply to play audio file.
 * 
 */
public class AudioPlay extends LinearLayout implements View.OnClickListener {
	
	private TextView durationText;
	ImageView	 playIcon;
	
	/**
	 * Non-null only between a successful createRecorder and the next stopPlay.
	 */
	private AudioRecorder recorder = null;
	/**
	 * Decides whether a replay click stops playback or starts it.
	 */
	boolean playing = false;
	private String filePath = null;
	private File file = null;
	RecordListener recordCallback = null;
	Dialog dialog = null;
	private Context context;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view, so icon
	 * updates run on that thread.
	 */
	private PlaybackHandler handler = new PlaybackHandler();
	
	public AudioPlay(Context context) {
		this(context, null);
	}
	
	public AudioPlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		View view = LayoutInflater.from(this.context).inflate(R.layout.post_tool_audio_play, null);
		// -1 is MATCH_PARENT, so the inflated layout fills this view in both directions.
		this.addView(view, new LinearLayout.LayoutParams(-1, -1));
		
		durationText = (TextView) view.findViewById(R.id.post_duration);
		
		playIcon = (ImageView) view.findViewById(R.id.rec_play);
		// The child view was added on the line above, so findViewById on this view already reaches
		// its controls.
		findViewById(R.id.rec_delete).setOnClickListener(this);
		
		View replay = findViewById(R.id.rec_replay);
		replay.setClickable(true);
		replay.setOnClickListener(new ReplayClickListener());
	}
	
	public void setRecordCallback(RecordListener callback) {
		this.recordCallback = callback;
	}
	
	public void setTimeDuration(int second) {
		// For example, 12 is shown as 12" (a double quote marks seconds).
		this.durationText.setText(second + "\"");
	}
	
	/**
	 * Returns true only when the file is valid and a recorder was created. In either failure case
	 * it shows an error toast and leaves recorder null.
	 */
	private synchronized boolean createRecorder() {
		boolean result = false;

		filePath = RecordPaths.audioPath;
		file = new File(filePath);
		if (!FileValidator.isValid(file)) {
			ToastUtils.show(context, "录音文件出错，请重新录制！");
		} else {
			recorder = AudioRecorder.create(context, filePath, (int) file.length());
			if (recorder == null) {
				ToastUtils.show(context, "录音文件出错，请重新录制！");
			} else {
				recorder.setListener(new RecordFinishListener());
				result = true;
			}
		}
		
		return result;
	}
	
	final synchronized void startRecord() {
		playing = true;
		// Message 0 falls to the handler's default case. The icon changes only on message 1, after
		// the recorder has started.
		handler.sendEmptyMessage(0);
		// The null check means a second call while a recorder exists does not restart playback.
		if (recorder == null && createRecorder()) {
			recorder.start();
			handler.sendEmptyMessage(1);
		}
	}
	
	public synchronized void stopPlay() {
		playing = false;
		
		// With no active recorder, this call only clears the flag and resets the icon.
		handler.sendEmptyMessage(2);
		
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
	}
	
	/**
	 * option dialog click listener.
	 */
	private DialogButtonListener
		okListener = new DeleteConfirmListener(),
		cancelListener = new CancelClickListener();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rec_delete:
			// Only the confirm button acts; cancel does nothing and the clip is kept.
			dialog = ConfirmDialog.show(context, "温馨提示", "确定", "取消", "重录将删除刚才的声音？", okListener, cancelListener);
			break;
		default:
			break;
		}
	}

	// /////////////////////////////////////////////////////////////////
	/**
	 * finished record listener
	 */
	private class RecordFinishListener implements RecordListener {

		@Override
		public void recordEnd(int duration) {
			// When playback finishes on its own, the state and icon reset just as after a manual
			// stop.
			stopPlay();
		}

		@Override
		public void repeatedRecord() {
		}
		
	}
	
	/**
	 * update playing play icon handler.
	 * Messages: 0 = start requested, 1 = playing, 2 = stopped.
	 */
	private class PlaybackHandler extends Handler {

		public PlaybackHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// Icon states: rec_play7 while playing, rec_play when stopped.
			switch (msg.what) {
			case 1:
				playIcon.setImageResource(R.drawable.rec_play7);
				break;

			case 2:
				playIcon.setImageResource(R.drawable.rec_play);
				break;

			default:
				break;
			}
		}
	}
	
	// ///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * button listener. Check and cancel, which is do nothing.
	 */
	private class CancelClickListener implements DialogButtonListener {

		@Override
		public void onButtonClick(int buttonId) {
		}
		
	}
	
	/**
	 * delete confirm listener.  Click OK to delete current voice, and listen to repeated record.
	 *
	 */
	private class DeleteConfirmListener implements DialogButtonListener {

		@Override
		public void onButtonClick(int buttonId) {
			// Playback is stopped first, so the clip does not keep playing once the owner hides
			// this view and clears the voice.
			stopPlay();
			
			// let the owner reset the recorded voice.
			if (recordCallback != null) {
				recordCallback.repeatedRecord();
			}
		}
	}
	
	/**
	 * replay clicked listener.
	 */
	private class ReplayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A toggle: the same control starts playback and stops it.
			if (playing) {
				stopPlay();
			} else {
				startRecord();
			}
		}
		
	}
}
