/*
 * Callback invoked by AudioPlayer when playback reaches the end.
 */
package com.iflytek.elpmobile.utils.audio;

/**
 * 播放完毕回调
 */
public interface AudioCompletionListener {

	void onCompletion();
}
