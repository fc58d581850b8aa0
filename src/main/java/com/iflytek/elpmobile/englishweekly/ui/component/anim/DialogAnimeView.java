/*
 * Holds a NineOldAndroids ValueAnimator running from 0 to 1. Only the one-argument constructor
 * registers an AnimeListener on it, the animator is never started here, and onDraw adds nothing to
 * View's drawing.
 */
package com.iflytek.elpmobile.englishweekly.ui.component.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

public class DialogAnimeView extends View {

    ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);

    public DialogAnimeView(Context context) {
        super(context);
        animator.addUpdateListener(new AnimeListener(this));
    }

    public DialogAnimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogAnimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
