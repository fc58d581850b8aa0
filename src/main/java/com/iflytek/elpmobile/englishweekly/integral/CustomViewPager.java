/*
 * Behaves exactly like ViewPager: both constructors only pass their arguments up, and the
 * two-argument one allows inflation from XML.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager
{

    public CustomViewPager(Context context)
    {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
