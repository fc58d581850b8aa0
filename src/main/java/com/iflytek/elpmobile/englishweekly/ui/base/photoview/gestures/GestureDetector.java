/*
 * Touch detector contract: takes motion events, reports scaling, and forwards gestures to a
 * listener.
 */
package com.iflytek.elpmobile.englishweekly.ui.base.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector
{
	boolean onTouchEvent(MotionEvent ev);
	boolean isScaling();
	void setOnGestureListener(OnGestureListener listener);
}
