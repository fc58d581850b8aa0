/*
 * AutoCompleteTextView whose showDropDown does nothing while there is no adapter or the adapter
 * has no rows. Otherwise the normal dropdown opens.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 搜索输入框：点击时弹出搜索历史；没有历史时不弹出空的下拉框
 */
public class SearchAutoCompleteTextView extends AutoCompleteTextView {

	public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showDropDown() {
		if (getAdapter() == null || getAdapter().getCount() == 0) {
			return;
		}
		super.showDropDown();
	}
}
