/*
 * Receives a helper's ticks; the counter argument tells which helper fired, so one listener can
 * serve several.
 */
package com.iflytek.elpmobile.weeklyframework.exam.uc.media.util;

/**
 * Ticks of a CountDownTimerHelper, made on the main thread.
 */
public interface CountDownTimerListener {
    public void onTimeLeft(CountDownTimerHelper counter, long millis);

    public void onTimeFinished(CountDownTimerHelper counter);
}
