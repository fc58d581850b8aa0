/*
 * Forwards the average-score response to the spoken report's handler instead of touching its
 * views, so the update runs on that handler's thread.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import android.os.Message;

import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;

/**
 * Hands the paper's average score to the spoken report as message 2001.
 */
public class SporkenScoreCallback implements ResponseHandler.commonHandler {
    private final SporkenReportView view;

    public SporkenScoreCallback(SporkenReportView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(String msg) {
        // obj carries the score string unchanged.
        Message.obtain(view.handler, 2001, msg).sendToTarget();
    }

    @Override
    public void onFailed(String msg) {
    }
}
