/*
 * Process-wide flag kept in a static field. Every access is synchronized on the class, so a write
 * on one thread is seen by readers on another. Both getters return the same value.
 */
package com.iflytek.elpmobile.englishweekly.simexam.control;

/**
 * Whether the last question of the exam got a score. Each action view clears it when it opens and
 * sets it when its score arrives; the reports send it as the "test" flag of the average-score
 * request.
 */
public class RecordControl {
    private static boolean scored = false;

    public static synchronized void setScored(boolean value) {
        scored = value;
    }

    public static synchronized boolean isRecordEnabled() {
        return scored;
    }

    public static synchronized boolean isNewVersion() {
        return scored;
    }
}
