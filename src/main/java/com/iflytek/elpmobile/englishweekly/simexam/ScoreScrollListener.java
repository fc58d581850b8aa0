/*
 * Maps the scroll offset to the pager layout's opacity: fully opaque at the top, transparent once
 * the offset reaches the pager's height.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import com.iflytek.elpmobile.englishweekly.simexam.component.ScrollListener;

/**
 * Fades the score page out as the reports below it scroll into view.
 */
public class ScoreScrollListener implements ScrollListener {
    private final SimExamReportActivity activity;

    public ScoreScrollListener(SimExamReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(int t, int oldt) {
        int height = activity.pagerLayout.getHeight();
        // Height is 0 before layout, and skipping it avoids a division by zero. For example, t=150
        // with height 600 gives alpha 0.75.
        if (height > 0) {
            float alpha = 1f - (float) t / height;
            activity.pagerLayout.setAlpha(Math.max(0f, Math.min(1f, alpha)));
        }
    }
}
