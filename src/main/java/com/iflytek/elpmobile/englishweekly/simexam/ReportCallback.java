/*
 * Posts a successful response's text to the report screen's handler, with what set to 1001 and the
 * string as obj. Failures send nothing, so the screen gets no message.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import android.os.Message;

import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;

/**
 * Hands the average score returned for the submitted exam to the report screen as message 1001.
 */
public class ReportCallback implements ResponseHandler.commonHandler {
    private final SimExamReportActivity activity;

    public ReportCallback(SimExamReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String msg) {
        Message.obtain(activity.handler, 1001, msg).sendToTarget();
    }

    @Override
    public void onFailed(String msg) {
    }
}
