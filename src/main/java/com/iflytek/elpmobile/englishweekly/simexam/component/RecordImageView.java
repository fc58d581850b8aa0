/*
 * An ImageView that shows one of a fixed set of level images. Every constructor starts it on
 * icons[1], and setImage switches it from an integer level.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecordImageView extends ImageView
{
	private int icons[] = new int[] {                          // 分贝图
		2130837640,
		2130837641,
		2130837642,
		2130837643
	};




	public RecordImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		startRecord();
	}

	public RecordImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		startRecord();
	}

	public RecordImageView(Context context)
	{
		super(context);
		startRecord();
	}

	/**
	 * Example: a level of 6 or more shows icons[3], 3 to 5 shows icons[2], and 2 or less,
	 * including negatives, shows icons[1].
	 */
	public void setImage(int iconIndex)
	{
		if (iconIndex > 5)
		{
			setImageResource(icons[3]);
		}
		else if(iconIndex > 2)
		{
			setImageResource(icons[2]);
		}
		else
		{
			setImageResource(icons[1]);
		}
	}
	public void startRecord()
	{
		setImageResource(icons[1]);
	}
}
