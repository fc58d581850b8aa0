/*
 * Zoom contract shared by PhotoView and by its attacher, which does the actual work.
 */
package com.iflytek.elpmobile.englishweekly.ui.base.photoview;

/**
 * What a zoomable image view offers: its zoom scale, 1.0 being the image fitted to the view.
 */
public interface IPhotoView
{
	float getScale();

	void setScale(float scale);
}
