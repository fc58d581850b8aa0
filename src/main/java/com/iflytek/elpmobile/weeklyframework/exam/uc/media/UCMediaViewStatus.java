/*
 * States MUCMediaView moves a task through as it starts, pauses, scores and ends.
 */
package com.iflytek.elpmobile.weeklyframework.exam.uc.media;

public enum UCMediaViewStatus {
    INIT, WORKING, WORK_PAUSED, WORK_END, EVALING, WORK_NEXT, WORK_NEED_NEXT
}
