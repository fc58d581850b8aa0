/*
 * Has the same two callbacks as MediaPlayerListener, except that progress arrives as an int rather
 * than a long; it lets a second object follow a MediaPlayerHandler alongside a
 * MediaPlayerListener.
 */
package com.iflytek.elpmobile.weeklyframework.exam.player;

import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler.MediaPlayerStatus;

/**
 * Second listener of MediaPlayerHandler, told the same status and progress as MediaPlayerListener.
 */
public interface OnPlayerStatusListener {
    public void onStatus(MediaPlayerStatus status, Object args);

    /**
     * progress and duration in milliseconds.
     */
    public void onProgress(int progress, long duration);
}
