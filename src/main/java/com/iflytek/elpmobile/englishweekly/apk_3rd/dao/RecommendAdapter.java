/*
 * Binds Apk3rdInfo entries to recommendation rows and starts APK downloads from each row's
 * progress button. Each bind writes the title, memo and icon, and stores the Apk3rdInfo as the
 * button's tag. Apk3rdDownLoadManager restores the button's progress for that app, and onClick
 * reads the tag back to start a download unless one is already running.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd.dao;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.apk_3rd.model.Apk3rdInfo;
import com.iflytek.elpmobile.englishweekly.integral.entity.BaseAdapterEx;
import com.iflytek.elpmobile.englishweekly.ui.base.RoundProgressBar;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class RecommendAdapter extends BaseAdapterEx<Apk3rdInfo> implements View.OnClickListener {

	private Context mContext;

	private DisplayImageOptions imageOptions; 
	
	public RecommendAdapter(DisplayImageOptions Options, Context context){
		this.mContext = context;
		this.imageOptions = Options;
	}
	
	@Override
	public void setView(int position, View convertView, Apk3rdInfo e) {
		// A view without a tag gets a new holder from view lookups plus the click listener; a
		// tagged view is treated as holding a ViewHolder and only its data is rebound.
		if (convertView.getTag() == null) {
			ViewHolder viewHolder = new ViewHolder();
			//截图
			viewHolder.appImg = (ImageView) convertView.findViewById(R.id.recommend_img);
			//标题
			viewHolder.appTitle = (TextView) convertView.findViewById(R.id.recommend_text_title);
			//内容
			viewHolder.appContent = (TextView) convertView.findViewById(R.id.recommend_text_content);
			//下载按钮
			viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.recommend_download_btn);
			initView(viewHolder,e);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			initData(viewHolder, e);
		}
	}

	private void initData(ViewHolder viewHolder, Apk3rdInfo e) {
		viewHolder.appTitle.setText(e.getTitle());
		viewHolder.appContent.setText(e.getMemo());
		viewHolder.progressBar.setDefault(R.drawable.list_down_btn_selector);
		// onClick reads this tag to know which app the pressed button belongs to.
		viewHolder.progressBar.setTag(e);
		//更改更新进度条状态（此代码处理界面翻页引起的进度条异常问题）
		Apk3rdDownLoadManager.getInstance().initProgressBar(e, viewHolder.progressBar);
		// The icon is loaded by the image loader using the options passed to the constructor.
		ImageLoadUtil.displayImage(e.getImageUrl(), viewHolder.appImg, imageOptions);
	}

	private void initView(ViewHolder view, Apk3rdInfo info) {
		initData(view, info);
		view.progressBar.setOnClickListener(this);
	}

	private final class ViewHolder {
		//截图
		public ImageView appImg;
		//标题
		public TextView appTitle;
		//内容
		public TextView appContent;
		//下载按钮
		public RoundProgressBar progressBar;
	}

	@Override
	public void onClick(View v) {
		// Repeated taps on an app already downloading are ignored; otherwise the button is
		// registered with the manager before the download starts.
		if (!Apk3rdDownLoadManager.getInstance().isDownLoadIng((Apk3rdInfo)v.getTag())) {
			Apk3rdDownLoadManager.getInstance().add((Apk3rdInfo)v.getTag(), v);
			Apk3rdDownLoadHelper mHelper = new Apk3rdDownLoadHelper((Apk3rdInfo)v.getTag(), mContext);
			mHelper.startDownLoad();
		}
	}
}
