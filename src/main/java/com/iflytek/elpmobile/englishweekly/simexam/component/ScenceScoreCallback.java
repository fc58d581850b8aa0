/*
 * Response handler that puts the average score into the scene report's header text. A failed
 * request changes nothing.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;

/**
 * Shows the paper's average score in the scene report's header.
 */
public class ScenceScoreCallback implements ResponseHandler.commonHandler {
    private final ScenceReportView view;

    public ScenceScoreCallback(ScenceReportView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(String msg) {
        // msg is inserted as received, with no parsing or formatting.
        view.headerView.setText("平均成绩" + msg + "分");
    }

    @Override
    public void onFailed(String msg) {
    }
}
