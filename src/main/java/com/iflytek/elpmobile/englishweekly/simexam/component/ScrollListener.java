/*
 * Callback that receives the new top offset t and the previous one, oldt.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

/**
 * Vertical scroll offsets of a MyScrollView.
 */
public interface ScrollListener {
    public void onScroll(int t, int oldt);
}
