/*
 * Wraps one MediaPlayer. The static factories set the data source and prepare synchronously; on
 * any failure they release the MediaPlayer and return null. start launches a Timer that, while
 * playing, reads the position every 100 ms and hands it to the progress listener; stop and release
 * cancel that timer. Control methods synchronize on the instance and become no-ops once release
 * has run, after which the getters return 0 or false.
 */
package com.iflytek.elpmobile.utils.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类名称：AudioPlayer
 * 类描述：MediaPlayer的包装。工厂方法返回已prepare的播放器（失败返回null）；播放时约每100毫秒
 * 以当前位置（毫秒）回调一次进度。释放之后的调用都不再作用于MediaPlayer。
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {

	/**
	 * Initial delay and repeat period of the progress timer, in milliseconds.
	 */
	private static final int PROGRESS_PERIOD = 100;

	private final MediaPlayer mPlayer;

	/**
	 * Set once by release; every later MediaPlayer call is guarded by it.
	 */
	private boolean mReleased = false;

	private Timer mProgressTimer;

	private AudioProgressListener mProgressListener;

	private AudioCompletionListener mCompletionListener;

	private AudioPlayer(MediaPlayer player) {
		mPlayer = player;
		mPlayer.setOnCompletionListener(this);
	}

	public static AudioPlayer fromPath(Context context, String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return new AudioPlayer(player);
		} catch (Exception e) {
			e.printStackTrace();
			// The MediaPlayer was allocated before the failing call, so it is released here; the
			// caller only sees null.
			player.release();
			return null;
		}
	}

	public static AudioPlayer fromUri(Context context, Uri uri) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(context, uri);
			player.prepare();
			return new AudioPlayer(player);
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			return null;
		}
	}

	public static AudioPlayer fromFileDescriptor(Context context, FileDescriptor fd, int offset, int length) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(fd, offset, length);
			player.prepare();
			return new AudioPlayer(player);
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			return null;
		}
	}

	public synchronized void start() {
		if (mReleased) {
			return;
		}
		mPlayer.start();
		// Pausing keeps the timer, so start after pause does not schedule a second one. After stop
		// the timer is gone, and start creates a new one.
		if (mProgressTimer == null) {
			mProgressTimer = new Timer();
			mProgressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not on the main thread.
					reportProgress();
				}
			}, PROGRESS_PERIOD, PROGRESS_PERIOD);
		}
	}

	public synchronized void pause() {
		if (!mReleased && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public synchronized void stop() {
		if (!mReleased) {
			// Cancels the timer before stopping, so no further ticks are scheduled against a
			// stopped player.
			stopProgress();
			mPlayer.stop();
		}
	}

	public synchronized void release() {
		if (!mReleased) {
			stopProgress();
			mPlayer.release();
			// Set only after release succeeds, so a second release call does nothing.
			mReleased = true;
		}
	}

	/**
	 * The seek-complete listener is called when the seek is done.
	 */
	public synchronized void seekTo(int msec) {
		if (!mReleased) {
			mPlayer.seekTo(msec);
		}
	}

	public synchronized int getDuration() {
		return mReleased ? 0 : mPlayer.getDuration();
	}

	public synchronized int getCurrentPosition() {
		return mReleased ? 0 : mPlayer.getCurrentPosition();
	}

	public synchronized boolean isPlaying() {
		return !mReleased && mPlayer.isPlaying();
	}

	public synchronized boolean isReleased() {
		return mReleased;
	}

	/**
	 * The listener receives the wrapped MediaPlayer.
	 */
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		mPlayer.setOnSeekCompleteListener(listener);
	}

	public void setOnProgressListener(AudioProgressListener listener) {
		mProgressListener = listener;
	}

	public void setOnCompletionListener(AudioCompletionListener listener) {
		mCompletionListener = listener;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion does not cancel the progress timer; its ticks then report nothing because
		// isPlaying is false.
		if (mCompletionListener != null) {
			mCompletionListener.onCompletion();
		}
	}

	private void reportProgress() {
		int position;
		// Only the MediaPlayer reads happen under the lock. The listener is called outside it, so
		// listener work never holds this player's lock.
		synchronized (this) {
			if (mReleased || !mPlayer.isPlaying()) {
				return;
			}
			position = mPlayer.getCurrentPosition();
		}
		// Read once into a local, so a concurrent setOnProgressListener(null) cannot clear it
		// between the check and the call.
		AudioProgressListener listener = mProgressListener;
		if (listener != null) {
			listener.onProgress(this, position, position);
		}
	}

	private void stopProgress() {
		if (mProgressTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is nulled and start builds
			// a fresh one.
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
	}
}
