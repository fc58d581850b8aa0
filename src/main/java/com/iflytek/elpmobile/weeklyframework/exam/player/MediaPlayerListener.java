/*
 * Implemented by a MediaPlayerHandler client to hear status changes, each with an untyped args
 * value, and playback progress.
 */
package com.iflytek.elpmobile.weeklyframework.exam.player;

import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler.MediaPlayerStatus;

/**
 * Callbacks of MediaPlayerHandler, made on the main thread.
 */
public interface MediaPlayerListener {
    public void onStatus(MediaPlayerStatus status, Object args);

    /**
     * position and duration in milliseconds.
     */
    public void onProgress(long position, long duration);
}
