package com.iflytek.elpmobile.englishweekly.ui.component.anim;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Redraws the DialogAnimeView on every frame of its animator.
 */
class AnimeListener implements ValueAnimator.AnimatorUpdateListener {

    private final DialogAnimeView mView;

    AnimeListener(DialogAnimeView view) {
        mView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mView.invalidate();
    }
}
