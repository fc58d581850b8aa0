/*
 * A compound view that plays back the voice file at PostConstants.ADD_VOICE_PATH and offers a
 * re-record button. Tapping the play area uses the isPlaying flag to choose between startPlay and
 * stopPlay. startPlay builds a MediaPlayerHandler in createMediaPlayer; its prepared listener
 * starts playback and its completion listener calls stopPlay. stopPlay releases the player and
 * sets the field back to null, so the next tap builds a new one. Indicator changes go through
 * UIHandler messages in the order loading, playing, then the static volume icon. Re-record first
 * asks for confirmation in a MessageBox, and confirming stops playback and calls the
 * RepeatRecordImp set by the host.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.PostConstants;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.audio.MediaPlayerHandler;
import com.iflytek.elpmobile.utils.audio.PlayerInterface;

import java.io.File;

public class AudioPlay extends LinearLayout implements View.OnClickListener{
	
	/**
	 * 上下文对象实例
	 */
	private Context mContext;
	
	/**
	 * 媒体播放器辅助对象
	 */
	private MediaPlayerHandler mMediaPlayerHelper = null;
	
	/**
	 * 是否正在播放标记
	 */
	private boolean isPlaying = false;
	/**
	 * 录音时长
	 */
	private TextView durationView;
	
	private ImageView indicatorView;
	
	private String mAudiopath = null;
	private File mAudioFile = null;
	
	
	/**
	 * The layout is inflated right away, so durationView and the indicator exist before a host
	 * calls setTimeDuration.
	 */
	public AudioPlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		initView();
	}

	public AudioPlay(Context context) {
		this(context, null);
	}
	
	/**
	 * 初始化界面
	 */
	@SuppressLint("InflateParams")
	private void initView(){
		
		// Inflated without a parent and then added with MATCH_PARENT params, so the inflated root
		// fills this layout.
		View screen = LayoutInflater.from(mContext).inflate(R.layout.tool_play_voice, null);
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		this.addView(screen, chilidLp);
		
		durationView = (TextView)screen.findViewById(R.id.audio_duration);
		indicatorView = (ImageView)screen.findViewById(R.id.audio_indicator);
		
		// The re-record button goes through this class's onClick, while the play area gets its own
		// listener below.
		findViewById(R.id.tool_repeat_record_btn).setOnClickListener(this);
		findViewById(R.id.tool_play_voice_show_linear).setClickable(true);
		findViewById(R.id.tool_play_voice_show_linear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isPlaying is the only state checked here: the first tap plays, and a tap during
				// playback stops and releases the player.
				if (!isPlaying) {
					startPlay();
				}else {
					stopPlay();
				}
			}
		});
	}
	
	/**
	 * 录音重录接口实例
	 */
	private RepeatRecordImp mRecordImp = null;
	
	/**
	 * 设置重录接口实例
	 * @param recordImp
	 */
	public void setRecordCallback(RepeatRecordImp recordImp){
		
		this.mRecordImp = recordImp;
	}

	/**
	 * 设置录音时长
	 * @param time
	 */
	public void setTimeDuration(int time){
		
		// The number is shown with a double quote mark appended, e.g. 12 shows as 12".
		durationView.setText(time+"\"");
	}
	
	
	/**
	 * 创建音频播放器
	 * @return 创建音频播放器结果
	 */
	private synchronized boolean createMediaPlayer() {
		
		boolean result = false;
		// The path is the fixed voice path, the same one ToolAddVoice stores in PostInfor after a
		// recording.
		mAudiopath = PostConstants.ADD_VOICE_PATH;
		mAudioFile = new File(mAudiopath);
		// If no recording file exists, a toast is shown and false is returned, so startPlay sends
		// no MSG_BEGIN_PLAY.
		if(!FileUtils.fileIsExist(mAudioFile)){
			
			CustomToast.showToast(mContext, "录音文件出错，请重新录制！", 1000);
			return false;
		}

		mMediaPlayerHelper = new MediaPlayerHandler();
		if (mMediaPlayerHelper  == null) {
			
			CustomToast.showToast(mContext, "录音文件出错，请重新录制！", 1000);
			return false;
		}
		// Completion goes through stopPlay so the player is released and the icon is reset exactly
		// as for a manual stop.
		mMediaPlayerHelper.setOnCompletionListener(new MediaPlayerHandler.OnCompletionListener() {
			
			@Override
			public void onCompletion(PlayerInterface mp) {
				
				stopPlay();
			}
		});
		// Playback starts only once the player reports it is prepared, not right after
		// setDataSource.
		mMediaPlayerHelper.setOnPreparedListener(new MediaPlayerHandler.OnPreparedListener() {
			
			@Override
			public void onPrepared(PlayerInterface mp) {
				
				mp.start();
			}
		});
		
		try {
			
			// A failure here calls stopPlay, which releases the helper, nulls it and restores the
			// static icon.
			mMediaPlayerHelper.setDataSource(mAudiopath);
		} catch (Exception e) {
			
			stopPlay();
			e.printStackTrace();
		}
		result = true;
		return result;
	}
	
	/**
	 * 启动音频播放
	 */
	private synchronized void startPlay() {
		
		// The flag is set before the player exists, so the next tap on the play area takes the
		// stop branch.
		this.isPlaying = true;
		mUIHandler.sendEmptyMessage(UIHandler.MSG_BEGIN_LOADING);
		// A player exists only between a start and the following stopPlay, so one is created per
		// playback.
		if (mMediaPlayerHelper == null) {
			
			if(createMediaPlayer()){
				
				mUIHandler.sendEmptyMessage(UIHandler.MSG_BEGIN_PLAY);
				
			}else {
				return;
			}
		}
	}
	
	/**
	 * 停止音频播放
	 */
	public synchronized void stopPlay() {
		
		// Public so ToolAddVoice.release can stop playback; with no player it only clears the flag
		// and resets the icon.
		this.isPlaying = false;
		mUIHandler.sendEmptyMessage(UIHandler.MSG_END_PLAY);
		if (mMediaPlayerHelper != null) {
			
			mMediaPlayerHelper.release();
			mMediaPlayerHelper = null;
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructs this view.
	 */
	private UIHandler mUIHandler = new UIHandler();
	private class UIHandler extends Handler{
		
		public static final int MSG_BEGIN_LOADING = 0x00;
		public static final int MSG_BEGIN_PLAY = MSG_BEGIN_LOADING + 0x01;
		public static final int MSG_END_PLAY = MSG_BEGIN_LOADING + 0x02;
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_BEGIN_LOADING:
			{
				// The animation list becomes the image, and its start is posted to the view so it
				// runs in a later pass of the message queue rather than inside this call.
				indicatorView.setImageResource(R.anim.talkbar_audio_load_progress);
				final AnimationDrawable loadingAnimation = (AnimationDrawable) indicatorView.getDrawable();			
				indicatorView.post(new Runnable() {
					
					@Override
					public void run() {
						loadingAnimation.start();						
					}
				});
				break;
			}
				
			case MSG_BEGIN_PLAY:
			{
				// The check is needed because the current drawable may be the static volume icon
				// rather than an animation.
				if(indicatorView.getDrawable() instanceof AnimationDrawable){
					
					final AnimationDrawable loadingAnimation = (AnimationDrawable) indicatorView.getDrawable();	
					indicatorView.post(new Runnable() {
						
						@Override
						public void run() {
		
							loadingAnimation.stop();						
						}
					});
				}
				
				// The loading frames are replaced by the playing frames, whose start is again
				// posted to the view.
				indicatorView.setImageResource(R.anim.talkbar_audio_play_progress);
				final AnimationDrawable playingAnimation = (AnimationDrawable) indicatorView.getDrawable();
				indicatorView.post(new Runnable() {
					
					@Override
					public void run() {
						playingAnimation.start();						
					}
				});
				
				break;
			}
			case MSG_END_PLAY:
				
				// Any running animation is stopped before the static icon replaces it.
				if(indicatorView.getDrawable() instanceof AnimationDrawable){
					
					final AnimationDrawable animation = (AnimationDrawable) indicatorView.getDrawable();	
					indicatorView.post(new Runnable() {
						
						@Override
						public void run() {
		
							animation.stop();						
						}
					});
				}
				
				indicatorView.setImageResource(R.drawable.icon_volume_3);	
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * 信息对话框
	 */
	private Dialog mMessageDialog = null;
	/**
	 * The returned Dialog is kept so both button handlers can dismiss it.
	 */
	private void showMessageBox(){

		mMessageDialog = MessageBox.showInfo(mContext, "温馨提示", "确定", "取消",
				"重录将删除刚才的声音？", leftHandler, rightHandler);
	}
	
	/**
	 * Confirm path: closes the dialog, stops playback, then lets the host clear the recording.
	 */
	private MessageBox.MessageBoxHandler leftHandler = new MessageBox.MessageBoxHandler() {

		@Override
		public void commandHandler() {

			mMessageDialog.dismiss();
			stopPlay();
			// Without a callback, confirming only stops playback.
			if(mRecordImp != null){
				
				mRecordImp.repeatedRecord();
			}
		}

	};
	/**
	 * Cancel path: the dialog closes and the recording is kept.
	 */
	private MessageBox.MessageBoxHandler rightHandler = new MessageBox.MessageBoxHandler() {

		@Override
		public void commandHandler() {

			mMessageDialog.dismiss();
		}

	};

	@Override
	public void onClick(View v){

		switch (v.getId()) {
		case R.id.tool_repeat_record_btn:
			
			showMessageBox();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * ToolAddVoice implements this to clear the stored voice and show the record button again.
	 */
	public interface RepeatRecordImp{
		
		public void repeatedRecord();
	}
}
