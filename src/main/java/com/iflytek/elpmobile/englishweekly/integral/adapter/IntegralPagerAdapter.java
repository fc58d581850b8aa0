/*
 * Gives the integral screen named methods over MyPagerAdapter: setPages swaps in the page views,
 * and refreshPages asks the pager to update after those views change.
 */
package com.iflytek.elpmobile.englishweekly.integral.adapter;

import android.view.View;

import com.iflytek.elpmobile.englishweekly.integral.entity.MyPagerAdapter;

import java.util.List;

/**
 * 我的积分界面的页面适配器：排行页和攻略页。
 */
public class IntegralPagerAdapter extends MyPagerAdapter {

	public void setPages(List<View> pages) {
		setList(pages);
	}

	/**
	 * 页面内容变了（如头像、昵称）后刷新。
	 */
	public void refreshPages() {
		notifyDataSetChanged();
	}
}
