package com.iflytek.elpmobile.englishweekly.ui.base;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout gets no Activity lifecycle callbacks, so the hosting activity must forward
 * resume, pause, messages, destroy and phone events to the page.
 */
public abstract class BaseContentPage extends LinearLayout {
	public BaseContentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BaseContentPage(Context context){
		super(context);
	}


	public abstract void onResume();
	public abstract void onPause();
	public abstract void onMessage(Message msg);
	public abstract void onDestroy();
	/**
	 * 电话打入后执行此方法
	 */
	public void onPhoneCall() {
		
	};
	/**
	 * 接听电话后 调用此函数
	 */
	public void onHangUp() {
		
	};
	/**
	 * Stops any playback the page has started; pages that play audio override it.
	 */
	public void stopPlay() {
	}
	/**
	 * 刷新当前页面
	 */
	public abstract void onRefresh();
}
