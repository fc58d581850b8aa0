/*
 * Caps a text view at a height limit after its first global layout, so it can be registered before
 * the text is measured; a view already within the limit keeps its height.
 */
package com.iflytek.elpmobile.weeklyframework.exam.examcenter;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Caps the height of a text view once it has been laid out; longer text then scrolls inside it.
 * It acts on the first layout pass and then removes itself.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final TextView textView;
    private final int maxHeight;

    LayoutListener(BaseActionView actionView, TextView textView, int maxHeight) {
        this.textView = textView;
        this.maxHeight = maxHeight;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered before the layout params change, because setLayoutParams requests a new
        // layout that would otherwise call this again.
        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (textView.getHeight() > maxHeight) {
            ViewGroup.LayoutParams lp = textView.getLayoutParams();
            lp.height = maxHeight;
            textView.setLayoutParams(lp);
        }
    }
}
