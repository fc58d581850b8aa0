/*
 * Shows the bundled help page in a WebView under a title bar whose back arrow finishes the
 * activity. It also reports resume and pause to StatService.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

/**
 * 帮助：显示随应用打包的帮助页面
 */
public class HelpActivity extends BaseActivity {

	private static final String HELP_URL = "file:///android_asset/help/help.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		((TextView) findViewById(R.id.title)).setText("帮助");
		((ImageView) findViewById(R.id.imageViewGoBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((WebView) findViewById(R.id.webView)).loadUrl(HELP_URL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the StatService.onPause call below, so each visit is reported with a start
		// and an end.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * BaseActivity has no constant for this screen; no constant there uses 11.
	 */
	@Override
	public byte activityId() {
		return 11;
	}
}
