/*
 * Response handler that writes the received average, unparsed, into the read report's tip text.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;

/**
 * Shows the paper's average score in the read report's tip line.
 */
public class AverageScoreCallback implements ResponseHandler.commonHandler {
    private final ReadReportView view;

    public AverageScoreCallback(ReadReportView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(String msg) {
        view.tipText.setText("平均成绩" + msg + "分");
    }

    /**
     * A failed request leaves the tip text as it was.
     */
    @Override
    public void onFailed(String msg) {
    }
}
