/*
 * Receives AudioPlayer's periodic progress ticks on its timer thread.
 */
package com.iflytek.elpmobile.utils.audio;

/**
 * 播放进度回调，约每100毫秒一次（位置单位：毫秒）
 */
public interface AudioProgressListener {

	void onProgress(AudioPlayer player, int position, long process);
}
