/*
 * Serves a fixed list of page views to a ViewPager. Each page object is the View itself: it is
 * added to the container when shown and removed when dropped.
 */
package com.iflytek.elpmobile.englishweekly.integral.entity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 每页就是列表里的一个 View。同一组页面会交给新建的适配器再用，所以加入容器前先从原来的父容器中取下。
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> mList = new ArrayList<View>();

	public void setList(List<View> list) {
		// The list is kept by reference, not copied, so later changes to it show after
		// notifyDataSetChanged; a null list makes getCount throw.
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mList.get(position);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
