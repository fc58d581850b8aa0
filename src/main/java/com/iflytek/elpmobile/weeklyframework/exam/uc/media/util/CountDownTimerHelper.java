/*
 * Schedules one Runnable on the main looper that recomputes the time left from a fixed end time on
 * every run, so late ticks don't push the end back. pause stores the remainder and resume sets a
 * new end time from it. start reads duration, so setDuration must come before it to take effect.
 */
package com.iflytek.elpmobile.weeklyframework.exam.uc.media.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed. It reports the time left every TICK_MS and once at
 * the end, on the main thread.
 */
public class CountDownTimerHelper {
    private static final long TICK_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownTimerListener listener;
    private long duration;
    private long endTime;
    private long leftWhenPaused;
    private boolean running = false;
    private boolean paused = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // elapsedRealtime is monotonic, so changing the wall clock doesn't shorten or stretch
            // the countdown.
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                // Cleared before the callback, so onTimeFinished fires only once and the listener
                // may call start() from inside it to run again.
                running = false;
                if (listener != null) {
                    listener.onTimeFinished(CountDownTimerHelper.this);
                }
                return;
            }
            if (listener != null) {
                listener.onTimeLeft(CountDownTimerHelper.this, left);
            }
            // Waits at most the time left, so the last tick lands on the end: with 130 ms left,
            // the next run comes 130 ms later, not 200.
            handler.postDelayed(this, Math.min(TICK_MS, left));
        }
    };

    public void setDuration(long millis) {
        this.duration = millis;
    }

    public void setListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the full duration again, whatever state the countdown was in.
     */
    public void start() {
        // Drops any queued tick so that two chains never run at once.
        handler.removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + duration;
        running = true;
        paused = false;
        handler.post(tick);
    }

    public void pause() {
        if (running) {
            handler.removeCallbacks(tick);
            // For example, a 3000 ms countdown paused after 1200 ms keeps 1800; resume then ends
            // it 1800 ms later.
            leftWhenPaused = endTime - SystemClock.elapsedRealtime();
            running = false;
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            endTime = SystemClock.elapsedRealtime() + leftWhenPaused;
            running = true;
            paused = false;
            handler.post(tick);
        }
    }

    /**
     * Ends the countdown without calling onTimeFinished.
     */
    public void stop() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }
}
