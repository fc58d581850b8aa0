/*
 * Drags the activity's scroll view by how far the finger has moved, then on release settles it at
 * one of two stops: the top, or the height of the pager layout. Positions come from raw screen
 * coordinates, so they stay valid while the touched panel moves with the scroll.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the score panel be dragged with the page. On release, a drag upwards of more than half the
 * strip of reports shown below the panel (bottomHeight) scrolls the panel away; a shorter drag
 * brings it back.
 */
public class ScorePanelTouchListener implements View.OnTouchListener {
    private final SimExamReportActivity activity;
    private final int bottomHeight;
    /**
     * Finger position and scroll offset at ACTION_DOWN. Every later move is measured against this
     * pair.
     */
    private float downY;
    private int downScroll;

    public ScorePanelTouchListener(SimExamReportActivity activity, int bottomHeight) {
        this.activity = activity;
        this.bottomHeight = bottomHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The scroll view must not take the drag over from the panel.
                activity.scrollView.requestDisallowInterceptTouchEvent(true);
                downY = event.getRawY();
                downScroll = activity.scrollView.getScrollY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // When the finger moves up by d pixels, the view scrolls down by d. For example,
                // down at y=800 with scroll 0 and the finger now at 700 scrolls to 100. The result
                // is clamped at 0.
                activity.scrollView.scrollTo(0, Math.max(0, downScroll + (int) (downY - event.getRawY())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A positive difference means an upward drag. The halving is integer, so a
                // bottomHeight of 301 gives a threshold of 150.
                if (downY - event.getRawY() > bottomHeight / 2) {
                    activity.scrollView.smoothScrollTo(0, activity.pagerLayout.getHeight());
                } else {
                    activity.scrollView.smoothScrollTo(0, 0);
                }
                return true;
            default:
                // Other actions are not consumed.
                return false;
        }
    }
}
