/*
 * ImageView that hands all zoom, pan and gesture handling to a PhotoViewAttacher built in its
 * constructor. The scale methods and the double-tap and long-click setters only forward to the
 * attacher. Every new drawable makes the attacher fit it again and drop any zoom.
 */
package com.iflytek.elpmobile.englishweekly.ui.base.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom and pan; the work is done by its PhotoViewAttacher.
 */
public class PhotoView extends ImageView implements IPhotoView
{
	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context)
	{
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr)
	{
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		mAttacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		// The ImageView constructor may set an image before the attacher exists.
		if (mAttacher != null)
		{
			mAttacher.update();
		}
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener)
	{
		mAttacher.setOnDoubleTapListener(listener);
	}

	/**
	 * The attacher takes every touch, so it is the one that reports long presses.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener listener)
	{
		// Not passed on to View, whose own long-click detection never sees the touches; the
		// attacher's long-press detector calls this listener instead.
		mAttacher.setOnLongClickListener(listener);
	}

	@Override
	public float getScale()
	{
		return mAttacher.getScale();
	}

	@Override
	public void setScale(float scale)
	{
		mAttacher.setScale(scale);
	}

	/**
	 * Returns the attacher itself, for callers that need its zoom state directly.
	 */
	public IPhotoView getIPhotoViewImplementation()
	{
		return mAttacher;
	}
}
