/*
 * Declares the playback contract shared by the engines and by MediaPlayerHandler, plus setters for
 * six listener kinds. It also extends every listener interface, so any implementation can itself
 * be registered as another implementation's listener, which is how MediaPlayerHandler chains onto
 * its engine.
 */
package com.iflytek.elpmobile.utils.audio;

import android.content.Context;
import android.net.Uri;

public interface PlayerInterface extends MediaPlayerListeners.OnPreparedListener, MediaPlayerListeners.OnCompletionListener,
		MediaPlayerListeners.OnErrorListener, MediaPlayerListeners.OnSeekCompleteListener,
		MediaPlayerListeners.OnProgressListener, MediaPlayerListeners.OnInfoListener {
	
	void setDataSource(Context context, Uri uri) throws Exception;
	
	void setDataSource(String path) throws Exception;
	
	int getCurrentPosition();
	
	int getDuration();
	
	void start();
	
	void seekTo(int msec);
	
	void pause();
	
	/**
	 * Resumes after pause; in NativePlayer it calls start again and re-enables progress reports.
	 */
	void continueToPlay();

	void stop();
	
	void release();
	
	void reset();

	boolean isPlaying();

	boolean isPrepared();
	
	void setOnInfoListener(MediaPlayerHandler.OnInfoListener listener);
	
	void setOnPreparedListener(MediaPlayerHandler.OnPreparedListener listener);

	void setOnCompletionListener(MediaPlayerHandler.OnCompletionListener listener);

	void setOnSeekCompleteListener(MediaPlayerHandler.OnSeekCompleteListener listener);

	void setOnProgressListener(MediaPlayerHandler.OnProgressListener listener);
	
	void setOnErrorListener(MediaPlayerHandler.OnErrorListener listener);
	
}
