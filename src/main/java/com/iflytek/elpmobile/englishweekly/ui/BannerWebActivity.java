/*
 * Shows a web page in an embedded view, taking the address from the launching intent's "uri" extra
 * and doing nothing with the view when that extra is null or empty. The header starts with a fixed
 * heading and is replaced by the page's own title once loading finishes. The page is scaled so a
 * fixed design width fills the screen, and zoom and wide-viewport are turned off. Resume and pause
 * are reported to the Baidu StatService, and the back image closes the screen.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.integral.WebViewEx;
import com.iflytek.elpmobile.utils.StringUtils;

public class BannerWebActivity extends BaseActivity implements
		View.OnClickListener {

	private String mUri;
	private final String key_uri = "uri";
	
	private ImageView mBackBtn;
	private WebViewEx mWebView;
	private TextView mTitle;
	private LoadingDialog mLoadingDialog;

	/**
	 * Width of the page's layout, used only to work out the initial scale.
	 */
	private final int HTML_WIDTH = 720;
	private final String LOADING_LOCKER = "loadingLocker";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_web_activity);
		initialize();
	}

	private void initialize() {
		mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		mBackBtn.setOnClickListener(this);

		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText("活动详情");
		
		initWebView();
	}

	private void initWebView() {
		mUri = getIntent().getStringExtra("uri");

		// For a null or empty address the web view is never looked up, so mWebView stays null.
		if (mUri != null && !mUri.equals("")) {
			mWebView = (WebViewEx) findViewById(R.id.banner_wbeview);
			
			// Show the page's own title once it has loaded
			mWebView.setOnPageFinishedListener(new WebViewEx.OnPageFinishedListener() {
				
				@Override
				public void pageFinished(WebView view) {
					String title = view.getTitle();
					
					// An empty or missing title keeps the fixed heading set in initialize.
					if(!StringUtils.isEmpty(title))
						mTitle.setText(title);
				}
			});

			WebSettings settings = mWebView.getSettings();

			mWebView.setHorizontalScrollbarOverlay(false);
			mWebView.setVerticalScrollbarOverlay(false);

			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setUseWideViewPort(false);
			settings.setBuiltInZoomControls(false);
			settings.setSupportZoom(false);

			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setLongClickable(false);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			// Scale the page so its design width fills the screen
			mWebView.setInitialScale((int) (getScreenWidth()
					/ (double) HTML_WIDTH * 100));
			mWebView.loadUrl(mUri);
		}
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
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageViewGoBack:
			finish();
			break;
		default:
				
		}
	}

	private void showLoading() {
		// Both dialog helpers lock on the same string constant, and any dialog already showing is
		// dismissed first, so at most one loading dialog is held at a time.
		synchronized (LOADING_LOCKER) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissDialog();
				mLoadingDialog = null;
			}
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.showDialog("加载中...");
		}
	}

	private void dismissLoading() {
		synchronized (LOADING_LOCKER) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissDialog();
				mLoadingDialog = null;
			}
		}
	}

	private int getScreenWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	
	@Override
	public byte activityId() {
		// Fixed identifier 28 that the base activity asks each screen for.
		return 28;
	}
}
