package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;

import java.util.List;

/**
 * 指引页适配器。点击最后一页后保存当前版本号（下次启动不再显示指引），进入首页并关闭闪屏。
 */
public class SoftEnterAdapter extends PagerAdapter {

	private Context mContext;
	private List<View> mViews;

	public SoftEnterAdapter(Context context, List<View> views) {
		mContext = context;
		mViews = views;
		if (!mViews.isEmpty()) {
			mViews.get(mViews.size() - 1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterMain();
				}
			});
		}
	}

	/**
	 * Same as the splash's own way to the home screen, plus saving the version shown.
	 */
	private void enterMain() {
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(mContext));
		mContext.startActivity(new Intent(mContext, MainActivity.class));
		RewardsManage.sign(mContext);
		((Activity) mContext).finish();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
