/*
 * Full-size overlay that pairs an animated LoadingIndicator with a waiting text, both vertically
 * centred. loadView builds the children and leaves the view hidden. It must run before
 * startLoadingView or stopLoadingView, which toggle visibility, the animation and the loading flag
 * together. removeLeftMargin and setWaitingText only take effect if called before loadView, since
 * the margins and text are read there.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.OSUtils;

public class LoadingView extends RelativeLayout {

	private LoadingIndicator loadingIndicator = null;
	private boolean loading = false;
	private String waitingText = "加载中...";
	private boolean noLeftMargin = false;

	public LoadingView(Context context) {
		super(context);
		// The view built in code uses a darker grey than the XML-inflated one.
		this.setBackgroundColor(Color.parseColor("#E0E0E0"));
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.parseColor("#EFEFEF"));
	}

	/**
	 * 设置提示文本
	 *
	 * @param waitingText
	 */
	public void setWaitingText(String waitingText) {
		this.waitingText = waitingText;
	}

	/**
	 * 加载视图
	 */
	public void loadView() {
		// 加载动画视图
		RelativeLayout.LayoutParams layoutParams;
		loadingIndicator = new LoadingIndicator(this, getContext());
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Without noLeftMargin the indicator sits at screenWidth/2 minus screenWidth/10, so at
		// 1080 px it starts at 540 - 108 = 432, left of the text.
		layoutParams.setMargins(noLeftMargin ? 0 : OSUtils.getScreenWidth() / 2 - OSUtils.getScreenWidth() / 10, 0, 0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(loadingIndicator, layoutParams);

		// 添加提示文本
		TextView textView = new TextView(getContext());
		textView.setText(waitingText);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		textView.setTextColor(Color.parseColor("#cc000000"));
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With noLeftMargin the text margin is screenWidth/10 (108 at 1080); otherwise it is
		// screenWidth/2 (540 at 1080).
		layoutParams.setMargins(noLeftMargin ? OSUtils.getScreenWidth() / 10 : OSUtils.getScreenWidth() / 2, 0, 0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(textView, layoutParams);

		// 加载自身视图
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
	}

	/**
	 * 开始加载视图
	 */
	public void startLoadingView() {
		setVisibility(View.VISIBLE);
		loadingIndicator.start();
		loading = true;
	}

	/**
	 * 停止加载视图
	 */
	public void stopLoadingView() {
		setVisibility(View.GONE);
		loadingIndicator.stop();
		loading = false;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * 去掉左边距
	 */
	public void removeLeftMargin() {
		noLeftMargin = true;
	}

}
