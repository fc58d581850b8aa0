/*
 * Drives a MeasuredVideoView for playback from a file or a URI and reports completion and
 * preparation to a Handler supplied by the caller as empty messages. The duration is cached from
 * the prepared callback, so getTimeListener must be called before preparation for getDuration to
 * return more than 0.
 */
package com.iflytek.elpmobile.utils.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class VideoPlayerHelper {
	
	private MeasuredVideoView videoView;
	private Context context;
	private int length=0; 		//视频播放总长度
	private Handler handler;
	/**
	 * The Message.what sent on completion; preparation sends 123 instead.
	 */
	private final int VIDEOCOMPLETE=5;
	
	public VideoPlayerHelper(MeasuredVideoView videoView,Context context,Handler handler){
		this.videoView=videoView;
		this.context=context;
		this.handler=handler;
	}
	
	public void createByFile(String fielPath){
		videoView.setVideoPath(fielPath);
	}
	
	public void createByUri(Uri uri){
		videoView.setVideoURI(uri);
	}
	
	public void play(){
		if (videoView != null) {
			videoView.requestFocus();
			videoView.start();
		}
	}
	
	public void pause(){
		if (videoView != null) {
			videoView.pause();
		}
	}
	
	public void stop(){
		// Stops playback and drops the view, after which the null-guarded methods do nothing.
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
	}
	
	public void seekTo(int msec) {
		if (videoView != null) {
			videoView.seekTo(msec);
		}
	}
	public void con() {
		if (videoView != null) {
			videoView.start();
		}
	}
	
	public int getDuration(){
		return length;
	}
	public int getCurrentPosition(){
		// Any exception from the view, including the null view after stop, is logged and 0 is
		// returned.
		int pos = 0;
		try {
			pos = videoView.getCurrentPosition();
		}catch (Exception e) {
			Log.d("VideoView:getCurrentPosition",e.toString());
		}
		return pos;
	}
	
	public void getListener(){
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				handler.sendEmptyMessage(VIDEOCOMPLETE);
			}
		});
	}
	
	public void getTimeListener(){
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The length in ms is cached before the message is sent, so a handler reacting to
				// the message can read it through getDuration.
				length = mp.getDuration();
				handler.sendEmptyMessage(123);
			}
		});
	}
}
