/*
 * About screen: sets the title, shows the version name of the installed package, and finishes on
 * the back image. Baidu StatService is told of each resume and pause so page visits are counted.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.utils.AppInfoUtils;

/**
 * 关于我们：显示应用版本号
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		((TextView) findViewById(R.id.title)).setText(R.string.setting_about_us_title);
		((TextView) findViewById(R.id.version)).setText(AppInfoUtils.getAppVersionName(this));
		((ImageView) findViewById(R.id.imageViewGoBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public byte activityId() {
		// Returns the ABOUT_ID constant inherited from BaseActivity.
		return ABOUT_ID;
	}
}
