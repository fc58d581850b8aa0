/*
 * Callbacks a gesture detector uses to report drags, flings, and scales with their focus point.
 */
package com.iflytek.elpmobile.englishweekly.ui.base.photoview.gestures;

public interface OnGestureListener
{
	void onDrag(float dx, float dy);
	void onFling(float startX, float startY, float velocityX, float velocityY);
	void onScale(float scaleFactor, float focusX, float focusY);
}
