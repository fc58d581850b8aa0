/*
 * Contract between an action view and its media bar. The view starts one task (playAudio,
 * startTimer or startRecord), can pause, continue or stop it, and learns the task's outcome
 * through the UcMediaListener set with setMUCMediaListener.
 */
package com.iflytek.elpmobile.weeklyframework.exam.player;

import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType.SeEvalType;
import com.iflytek.elpmobile.weeklyframework.exam.uc.media.UCMediaViewStatus;
import com.iflytek.elpmobile.weeklyframework.exam.uc.media.UcMediaListener;

/**
 * The media bar an action view drives: it plays audio, counts down or records and scores, one task
 * at a time, and reports to its UcMediaListener.
 */
public interface UcMediaPlayer {
    public UCMediaViewStatus getUcMediaViewStatus();

    public void setMUCMediaListener(UcMediaListener listener);

    /**
     * status is a View visibility.
     */
    public void setTitleStatus(String title, int status);

    public void startRecord(SeEvalType evalType, String text, long seconds);

    public void endRecord();

    public void startTimer(long seconds);

    public void playAudio(String path);

    public void pauseTask();

    public void continueTask();

    public void stopTask();

    public void release();
}
