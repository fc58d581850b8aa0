/*
 * Wraps a WebView in an inflated layout that shows a loading spinner until the page finishes. The
 * constructor takes the given WebView and WebViewClient or builds its own defaults, inflates the
 * layout and shows the spinner. startLoad then installs the client and a chrome client, attaches
 * the WebView to the webview_show container and loads the URL. The default client hides the
 * spinner when a page finishes. On a load error it sets hasErr and sends an empty message to the
 * optional error handler, which keeps the spinner up for that page.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;

public class WebViewPage extends LinearLayout {

	private static final String TAG = "BaseWebView";

	private Context mContext;

	private WebView mWebView;

	private WebViewClient mWebViewClient;

	private String mUrl;

	private TextView loadingText;

	private View loadingView;

	private AnimationDrawable loadingCircle;

	/**
	 * Set by the default client's onReceivedError and cleared at the end of every onPageFinished,
	 * so it only covers the load in progress.
	 */
	private boolean hasErr = false;

	/**
	 * Optional. Receives an empty message with what 0 for each load error the default client
	 * reports; when it is set, a failed page leaves the spinner shown.
	 */
	public Handler mErrHandler;

	/**
	 * Page width in pixels that the default WebView's initial scale is fitted to.
	 */
	private final int HTML_WIDTH = 480;

	public WebViewPage(Context context, WebView mWebView,
			WebViewClient mWebViewClient) {
		this(context, mWebView, mWebViewClient, null);
	}

	public WebViewPage(Context context, WebView webView,
			WebViewClient webViewClient, Handler errHandler) {
		super(context);
		// With a null context no field is set and nothing is inflated.
		if (context != null) {
			this.mContext = context;
			this.mErrHandler = errHandler;
			if (webView == null) {
				// The built-in WebView reads the screen width by casting the context to Activity,
				// so a default WebView needs an Activity context.
				this.mWebView = new BaseWebView();
			} else {
				this.mWebView = webView;
			}

			if (webViewClient == null) {
				this.mWebViewClient = new BaseWebViewClient();
			} else {
				this.mWebViewClient = webViewClient;
			}

			// Runs last, so the spinner views exist before any load can start.
			initWebViewPage(context);
		}
	}

	private void initWebViewPage(Context context) {
		/** add viewPageItem */
		View viewPageItem = LayoutInflater.from(context).inflate(
				R.layout.webview_item, null);
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The inflated item is added first so that findViewById on this layout can reach the
		// spinner views inside it.
		WebViewPage.this.addView(viewPageItem, chilidLp);
		loadingView = findViewById(R.id.webview_launcher);
		// The spinner animation is the background of the circle image, so that background must be
		// an AnimationDrawable.
		loadingCircle = (AnimationDrawable) ((ImageView) (loadingView
				.findViewById(R.id.circle))).getBackground();
		loadingText = (TextView) loadingView.findViewById(R.id.webview_msg);
		// Pages start with the spinner shown, and it stays until dismissLoading runs, which the
		// default client calls when a page finishes.
		showLoading();
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void startLoad(String url) {
		// Any null argument logs and returns without loading, and the spinner is left as it was.
		if ((mWebView == null) || (mWebViewClient == null) || (url == null)) {
			Log.d(TAG, "error!! webView, webViewClient or url is null");
			return;
		}
		this.mUrl = url;
		// The client and chrome client are installed on every call, so a WebView or client swapped
		// in through the setters takes effect here.
		mWebView.setWebViewClient(this.mWebViewClient);
		mWebView.setWebChromeClient(mWvcc);
		LinearLayout webviewLayout = (LinearLayout) findViewById(R.id.webview_show);
		// A WebView attached by an earlier call gives way to the current one.
		for (int i = webviewLayout.getChildCount() - 1; i >= 0; i--) {
			View child = webviewLayout.getChildAt(i);
			if ((child instanceof WebView) && (child != mWebView)) {
				webviewLayout.removeViewAt(i);
			}
		}
		// A view can have only one parent, so the WebView is detached before it is added. The cast
		// assumes its old parent is a LinearLayout.
		if (mWebView.getParent() != null) {
			((LinearLayout) mWebView.getParent()).removeView(mWebView);
		}
		webviewLayout.addView(mWebView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.loadUrl(mUrl);
	}

	public void reLoad() {
		Log.d(TAG, "webviewpage reload");
		// The spinner is shown again and relies on the client to hide it when the reload finishes.
		mWebView.reload();
		showLoading();
	}

	public void goBack() {
		// Does nothing when the history has no earlier entry.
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
	 * Only replaces the field and ignores null. The new WebView is not attached or loaded until
	 * the next startLoad.
	 */
	public void setWebView(WebView webview) {
		if (webview != null) {
			mWebView = webview;
		}
	}

	/**
	 * Null is ignored, and the new client is installed on the WebView at the next startLoad.
	 */
	public void setWebViewClient(WebViewClient webViewCLient) {
		if (webViewCLient != null) {
			mWebViewClient = webViewCLient;
		}
	}

	public void setLoadingText(String loadingStr) {
		if (loadingStr != null) {
			loadingText.setText(loadingStr);
		}
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		// The animation start is posted to the view's queue, so it runs on the UI thread after the
		// visibility change.
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingCircle.start();
			}
		});
	}

	public void dismissLoading() {
		loadingCircle.stop();
		loadingView.setVisibility(View.GONE);
	}

	private class BaseWebView extends WebView {
		public BaseWebView() {
			super(WebViewPage.this.mContext);
			// Scripts may run and open windows on their own. Zoom, scrollbars and the saving of
			// passwords and form data are turned off.
			this.getSettings().setJavaScriptEnabled(true);
			this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			this.setHorizontalScrollbarOverlay(false);
			this.setVerticalScrollbarOverlay(false);
			this.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			this.getSettings().setUseWideViewPort(false);
			this.getSettings().setSavePassword(false);
			this.getSettings().setSaveFormData(false);
			this.getSettings().setBuiltInZoomControls(false);
			this.getSettings().setSupportZoom(false);
			this.setHorizontalScrollBarEnabled(false);
			this.setVerticalScrollBarEnabled(false);
			// Initial scale in percent that makes a 480-pixel-wide page fill the screen; a
			// 720-pixel screen gives 720 / 480 * 100 = 150.
			this.setInitialScale((int) (WebViewPage.this.getScreenWidth()
					/ (double) HTML_WIDTH * 100));
			this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		}
	}

	private class BaseWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d(TAG, "[onPageFinished] url=" + url);
			// The spinner is hidden after a clean load, or after an error when no error handler is
			// set. With an error and a handler, it stays shown.
			if (!hasErr || (hasErr && mErrHandler == null)) {
				dismissLoading();
			}
			// Reset so the next load starts without the previous page's error.
			hasErr = false;
		}

		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
			Log.d(TAG, "[onPageStarted] url=" + url);
		}

		public void onReceivedError(WebView web, int code, String description,
				String failingUrl) {
			super.onReceivedError(web, code, description, failingUrl);
			Log.d(TAG, "[onReceivedError] failingUrl=" + failingUrl);
			// Set before the message is sent; onPageFinished for the same load reads it to decide
			// whether to hide the spinner.
			hasErr = true;
			if (WebViewPage.this.mErrHandler != null) {
				WebViewPage.this.mErrHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Shared by every startLoad call. It answers JavaScript alert and confirm with native dialogs
	 * and sends console output to the log.
	 */
	WebChromeClient mWvcc = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(getContext())
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
			// The dialog can't be cancelled, so the OK button is the only way out and it confirms
			// the pending JsResult. Returning true tells the WebView the dialog is handled here.
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(getContext())
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNeutralButton(android.R.string.cancel,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							});
			// Cancel sits on the neutral button, and each button resolves the JsResult, so the
			// page's confirm() gets true or false.
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// Prompts fall back to the WebView's default behaviour.
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Log.d("MyApplication",
					(new StringBuilder(String.valueOf(message)))
							.append(" -- From line ").append(lineNumber)
							.append(" of ").append(sourceID).toString());
		}
	};

	/**
	 * Requires the context to be an Activity and returns the default display's width in pixels.
	 */
	private int getScreenWidth() {
		return ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
	}
}
