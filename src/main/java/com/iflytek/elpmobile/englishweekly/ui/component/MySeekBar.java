/*
 * Seek bar that shows a floating text bubble while it is touched and keeps a set of marked
 * progress values. A press records the bar's screen position and opens the popup. Each redraw
 * while the popup shows moves it to follow the thumb and resizes it to the text's measured size,
 * and release or cancel closes it. setPopText changes the bubble text, and the mark methods add,
 * remove, clear and copy out marks in the range 0..max.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySeekBar extends SeekBar{
	private View mView;
	private TextView mPop;
	private PopupWindow mPopupWindow;
	private int[] mPopPosition ;
	/**
	 * These are fixed offsets that pull the popup left of and above the thumb. dip2px rounds to
	 * the nearest pixel, so at density 2.0 they are 360 and 50 px.
	 */
	private int xx  = dip2px(180);
	private int yy = dip2px(25);
	private Set<Integer> marks;
	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		marks = new HashSet<Integer>();
		mView = inflate(getContext(), R.layout.seekbar_pop, null);
		mPop = (TextView) mView.findViewById(R.id.seek_text);
		mPopupWindow = new PopupWindow(mView,mView.getWidth(),mView.getHeight(), true);
		mPopPosition = new int[2];
	}
	
	public void setPopText(String str){
		mPop.setText(str);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			this.getLocationOnScreen(mPopPosition);
			mPopupWindow.showAtLocation(this, Gravity.TOP, 0, mPopPosition[1] - 40);
			
			break;
		}
		case MotionEvent.ACTION_MOVE:{
			break;
		}
		case MotionEvent.ACTION_UP:{
			mPopupWindow.dismiss();
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
		// Always delegates to the superclass, so normal dragging still works alongside the popup.
		return super.onTouchEvent(event);
	}

	private int getViewWidth(final View v){  
        // Unspecified specs let the text view report its natural size with no parent limit.
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
        v.measure(w,h);  
        return v.getMeasuredWidth();         
	}  
	 
	private int getViewHeight(final View v){  
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
        v.measure(w,h);  
        return v.getMeasuredHeight();         
	}  

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			// Scales progress to the bar width. For example, progress 30 of max 100 on a 600 px
			// bar gives 180, and the popup goes to screen x + 180 - xx.
			int thumb_x = getProgress() * getWidth()/getMax();
			try {
				mPopupWindow.update(mPopPosition[0] + thumb_x - xx, mPopPosition[1] - yy, getViewWidth(mPop), getViewHeight(mPop), true);
			} catch (Exception e) {
			}
		}
	}
	
	public boolean setMarkProgress(int progress){
		// Values outside 0..max are rejected. Re-adding an existing mark leaves the set unchanged
		// but still returns true.
		if(progress > getMax() || progress < 0){
			return false;
		}
		marks.add(progress);
		return true;
	}
	
	public boolean removeMarkProgress(int progress){
		return marks.remove(progress);
	}
	
	public boolean clearMarkProgress(){
		marks.clear();
		return true;
	}
	
	/**
	 * Returns a new list in the set's unspecified iteration order, so callers can't change the
	 * marks through it.
	 */
	public List<Integer> getAllMarks(){
		List<Integer> list = new ArrayList<Integer>();
		list.addAll(marks);
		return list;
	}
	
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who);
	}

	public int dip2px(float dpValue) {
	    final float scale = getContext().getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
}
