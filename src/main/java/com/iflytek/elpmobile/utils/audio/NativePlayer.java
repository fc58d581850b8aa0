/*
 * Drives an android.media.MediaPlayer behind PlayerInterface. It registers itself for the
 * MediaPlayer's callbacks and raises each one again on the matching listener, with itself as the
 * source. An isPrepared flag is set in onPrepared and cleared by setDataSource, stop, reset and
 * release; it guards the position and duration getters. A java.util.Timer polls progress every 100
 * ms and reports it only while mIsResume and isPlaying both hold.
 */
package com.iflytek.elpmobile.utils.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NativePlayer implements PlayerInterface, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

	private MediaPlayerHandler.OnPreparedListener mPreparedListener;
	private MediaPlayerHandler.OnCompletionListener mCompletionListener;
	private MediaPlayerHandler.OnSeekCompleteListener mSeekCompleteListener;
	private MediaPlayerHandler.OnInfoListener mInfoListener;
	private MediaPlayerHandler.OnProgressListener mProgressListener;
	private MediaPlayerHandler.OnErrorListener mErrorListener;

	private boolean isPrepared = false;
	private Timer mTimer = null;
	private TimerTask mProgressTask = null;

	/**
	 * Set by start and continueToPlay, cleared by pause, stop and release; it gates progress
	 * reports, so none go out after a pause even though the timer keeps running.
	 */
	private boolean mIsResume = false;
	private MediaPlayer mPlayer;

	public NativePlayer() {
		this.mPlayer = new MediaPlayer();
		this.mPlayer.setOnCompletionListener(this);
		this.mPlayer.setOnInfoListener(this);
		this.mPlayer.setOnPreparedListener(this);
		this.mPlayer.setOnSeekCompleteListener(this);
		this.mPlayer.setOnErrorListener(this);
		this.isPrepared = false;
	}

	/**
	 * The PlayerInterface-side callbacks are empty because this class raises these events rather
	 * than consuming them.
	 */
	@Override
	public void onPrepared(PlayerInterface mp) {

	}

	@Override
	public void onCompletion(PlayerInterface mp) {

	}

	@Override
	public void OnProgress(int progress) {

	}

	@Override
	public boolean onError(PlayerInterface mp, int what, int extra) {
		return false;
	}

	@Override
	public void onSeekComplete(PlayerInterface mp) {

	}

	@Override
	public boolean onInfo(PlayerInterface mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != null) {
			isPrepared = true;
		}
		if (mPreparedListener != null) {
			mPreparedListener.onPrepared(this);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mCompletionListener != null) {
			mCompletionListener.onCompletion(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mErrorListener != null) {
			return mErrorListener.onError(this, what, extra);
		}
		return false;
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws Exception {
		isPrepared = false;
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.setDataSource(context, uri);
			mPlayer.prepareAsync();
		} else {
			mErrorListener.onError(this, MediaPlayerHandler.MEDIA_ERROR_UNKNOWN, -1);
		}
	}

	@Override
	public void setDataSource(String path) throws Exception, IOException {
		isPrepared = false;
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} else {
			mErrorListener.onError(this, MediaPlayerHandler.MEDIA_ERROR_UNKNOWN, -1);
		}
	}

	@Override
	public int getCurrentPosition() {
		// Before preparation this returns 0 without querying the MediaPlayer.
		return isPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return isPrepared ? mPlayer.getDuration() : 0;
	}

	@Override
	public void start() {
		mPlayer.start();
		mIsResume = true;
	}

	@Override
	public void seekTo(int msec) {
		mPlayer.seekTo(msec);
	}

	@Override
	public void pause() {
		mPlayer.pause();
		mIsResume = false;
	}

	@Override
	public void continueToPlay() {
		mPlayer.start();
		mIsResume = true;
	}

	@Override
	public void stop() {
		if (isPrepared) {
			isPrepared = false;
			mPlayer.stop();
		}
		mIsResume = false;
	}

	@Override
	public void release() {
		canelTimer();
		stop();
		mIsResume = false;
		isPrepared = false;
		mPlayer.release();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mSeekCompleteListener != null) {
			mSeekCompleteListener.onSeekComplete(this);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mInfoListener != null) {
			return mInfoListener.onInfo(this, what, extra);
		}
		return false;
	}

	@Override
	public void setOnInfoListener(MediaPlayerHandler.OnInfoListener listener) {
		this.mInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(MediaPlayerHandler.OnPreparedListener listener) {
		this.mPreparedListener = listener;

	}

	@Override
	public void setOnCompletionListener(MediaPlayerHandler.OnCompletionListener listener) {
		this.mCompletionListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(MediaPlayerHandler.OnSeekCompleteListener listener) {
		this.mSeekCompleteListener = listener;
	}

	@Override
	public void setOnProgressListener(MediaPlayerHandler.OnProgressListener listener) {
		this.mProgressListener = listener;
		canelTimer();
		createTimer();
	}

	@Override
	public void reset() {
		isPrepared = false;
		mPlayer.reset();
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	@Override
	public boolean isPrepared() {
		return isPrepared;
	}

	@Override
	public void setOnErrorListener(MediaPlayerHandler.OnErrorListener listener) {
		this.mErrorListener = listener;
	}

	private void createTimer() {
		// Creates a new Timer thread on each call; canelTimer must run first so that only one
		// stays alive.
		mTimer = new Timer();
		mProgressTask = new TimerTask() {
			@Override
			public void run() {
				onProgress();
			}
		};
		mTimer.schedule(mProgressTask, 0, 100);
	}

	private void canelTimer() {
		// Cancels the task, then cancels and purges the Timer, so no further onProgress runs are
		// scheduled.
		if (mProgressTask != null) {
			mProgressTask.cancel();
			mProgressTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * 进度通知
	 */
	private void onProgress() {
		MediaPlayer mp = mPlayer;
		if (mIsResume && mProgressListener != null && mp != null && mp.isPlaying()) {
			mProgressListener.OnProgress(getCurrentPosition());
		}
	}
}
