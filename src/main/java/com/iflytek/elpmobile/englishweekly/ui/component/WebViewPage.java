/*
 * Hosts a WebView beneath a loading indicator. The constructor inflates R.layout.loading_view into
 * this LinearLayout, keeps the given WebView and WebViewClient or builds defaults, and shows the
 * loading box. startLoad then attaches the clients, moves the WebView into the web_view_holder
 * container and loads the URL, while reLoad, goBack and goFoward act on whichever WebView is
 * current. The views are looked up only when context is non-null, and most methods use them
 * without checks, so a non-null context is a precondition.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;

public class WebViewPage extends LinearLayout {

	private View mLoadingView;
	private WebView mWebView;
	private WebViewClient mWebViewClient;
	/**
	 * Built during field initialization, before the constructor body runs, and attached to the
	 * WebView on each startLoad.
	 */
	WebChromeClient mChromeClient = new ChromeClientImpl(this);
	private String mCurrentUrl;
	private TextView mLoadingText;
	Context mContext;
	private final int defaultWidth = 480;
	public Handler mErrHandler;
	AnimationDrawable mLoadingAnimation;

	boolean mLoaded = false;

	public WebViewPage(Context context, WebView webView, WebViewClient webViewClient, Handler handler) {
		super(context);
		if (context != null) {
			mContext = context;
			mErrHandler = handler;
			if (webView == null) {
				mWebView = new DefaultWebViewClient(this);
			} else {
				mWebView = webView;
			}
			if (webViewClient == null) {
				mWebViewClient = new DefaultWebViewClientImpl(this);
			} else {
				mWebViewClient = webViewClient;
			}
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a root, so the layout's own root parameters are dropped and the
			// explicit MATCH_PARENT parameters below apply instead.
			View contentView = inflater.inflate(R.layout.loading_view, null);
			this.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mLoadingView = (View) findViewById(R.id.loading_box);
			// The image's background must be an AnimationDrawable (an animation-list), otherwise
			// this cast throws ClassCastException.
			mLoadingAnimation = (AnimationDrawable) ((ImageView) mLoadingView.findViewById(R.id.loading_animation_view)).getBackground();
			mLoadingText = (TextView) mLoadingView.findViewById(R.id.loading_text);
			showLoading();
		}
	}

	public WebViewPage(Context context, WebView webView, WebViewClient webViewClient) {
		this(context, webView, webViewClient, null);
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void startLoad(String url) {
		if ((mWebView != null) && (mWebViewClient != null) && (url != null)) {
			mCurrentUrl = url;
			mWebView.setWebViewClient(mWebViewClient);
			mWebView.setWebChromeClient(mChromeClient);
			LinearLayout wvHolder = (LinearLayout) findViewById(R.id.web_view_holder);
			// A view may have only one parent, so the WebView is detached first; the cast assumes
			// that parent is a LinearLayout.
			if (mWebView.getParent() != null) {
				((LinearLayout) mWebView.getParent()).removeView(mWebView);
			}
			wvHolder.addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mWebView.loadUrl(mCurrentUrl);
		} else {
			Log.d("BaseWebView", "error!! webView, webViewClient or url is null");
		}
	}

	public void reLoad() {
		Log.d("BaseWebView", "webviewpage reload");
		mWebView.reload();
		showLoading();
	}

	public void goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	public void goFoward() {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}

	/**
	 * The new WebView is neither attached nor loaded here; it appears in the holder only on the
	 * next startLoad.
	 */
	public void setWebView(WebView webView) {
		if (webView != null) {
			LinearLayout wvHolder = (LinearLayout) findViewById(R.id.web_view_holder);
			if (mWebView != null && mWebView != webView && wvHolder != null && mWebView.getParent() == wvHolder) {
				wvHolder.removeView(mWebView);
			}
			mWebView = webView;
		}
	}

	public void setWebViewClient(WebViewClient webViewClient) {
		if (webViewClient != null) {
			mWebViewClient = webViewClient;
		}
	}

	public void setLoadingText(String s) {
		if (s != null) {
			mLoadingText.setText(s);
		}
	}

	public void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		// The rest of the work goes through post, so it runs later on the view's message queue
		// rather than inside this call.
		mLoadingView.post(new ShowLoadingRunnable(this));
	}

	public void dismissLoading() {
		mLoadingAnimation.stop();
		mLoadingView.setVisibility(View.GONE);
	}

	// Width of the hosting activity's display
	static int getScreenWidth(WebViewPage page) {
		// Requires the constructor's context to be an Activity; any other Context makes this cast
		// throw.
		return ((Activity) page.mContext).getWindowManager().getDefaultDisplay().getWidth();
	}
}
