/*
 * Shows the original text of the current listening question in a WebView, using an HTML template
 * from assets picked by the item's text type. When a template is loaded, its script calls
 * jsGetTTSUrl through the JavaScript bridge to get the text's URL, and that call marks the page as
 * ready. onChangeIndex updates mCurrIndex. loadText then either tells the ready page to swap text
 * through changeText, or reloads the template when the type changed or the page is not ready yet.
 * All WebView loads go through mHandler. onChangeIndex needs mListenItemInfos, and only the
 * three-argument constructor sets it.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.AudioTTSItemInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.integral.WebViewEx;
import com.iflytek.elpmobile.utils.FileDownloader;
import com.iflytek.elpmobile.utils.OSUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 
 * @desc 听力文本界面
 */
public class ListenTextView extends LinearLayout {
	private Context mContext;
	private WebViewEx mWebView;
	List<AudioTTSItemInfo> mListenItemInfos;
	private final int MSG_CALL_JS_CHANGE_TTS = 1; // 通知JS切换TTS路径
	private final int MSG_LOAD_HTML = 2; // 加载html
	private final int MSG_DOWNLOAD_FAIL = 3;// html页面迷路了
	/**
	 * Starts at -1, so the first onChangeIndex with any index of 0 or more always loads.
	 */
	private int mCurrIndex = -1; // 正在播放的题序号
	private int HTML_WIDTH = 480;
	/**
	 * Becomes true only when the page script calls jsGetTTSUrl, and is reset each time a template
	 * load is queued.
	 */
	private boolean mPageFinished = false;

	public ListenTextView(Context context) {
		super(context);
		mContext = context;
		initialise();
	}

	public ListenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialise();
	}

	public ListenTextView(Context ctx, List<AudioTTSItemInfo> itemInfos) {
		super(ctx);
		mContext = ctx;
		mListenItemInfos = itemInfos;
		initialise();
	}

	public WebView getWebView() {
		return mWebView;
	}

	private void initialise() {
		inflate(mContext, R.layout.listen_text_view, this);
		mWebView = (WebViewEx) findViewById(R.id.listen_text_wbeview);
		WebSettings settings = mWebView.getSettings();
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.setVerticalScrollbarOverlay(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(false);
		settings.setBuiltInZoomControls(false); // 是否显示缩放按钮，默认false
		settings.setSupportZoom(false);// 关闭缩放
		// The scale is a percentage of the 480-pixel page width. For example, a 720-pixel-wide
		// screen gives 720 / 480 * 100 = 150.
		mWebView.setInitialScale((int) ((double) getScreenWidth() / HTML_WIDTH * 100));
		// This exposes the annotated methods such as jsGetTTSUrl to page scripts under the name
		// "ListenTextView".
		mWebView.addJavascriptInterface(this, "ListenTextView");
	}

	/**
	 * Type of the template loaded most recently. It starts null, so the first question always
	 * loads HTML.
	 */
	AudioTTSItemInfo.OriginalTxtType mCurrType;

	/**
	 * 改变目录选中将要切换到的题目
	 * 
	 * @param qIndex
	 */
	public void onChangeIndex(int qIndex) {
		if (qIndex != mCurrIndex) {
			mCurrIndex = qIndex;
			loadText();
		}
	}

	// 设置WebView缩放比例为默认值
	public void setDefaultScale() {
		try {
			// Reaches WebView's internal zoom fields by name through reflection and sets both the
			// default and the actual scale to the plain ratio, for example 1.5. If any field is
			// not found, the exception is printed and the scale stays as it was.
			float defaultScale = (float) getScreenWidth() / HTML_WIDTH;
			Field field = WebView.class.getDeclaredField("mProvider");
			field.setAccessible(true);
			Object webViewProvider = field.get(mWebView);
			field = webViewProvider.getClass().getDeclaredField("mZoomManager");
			field.setAccessible(true);
			Object zoomManage = field.get(webViewProvider);
			field = zoomManage.getClass().getDeclaredField("mDefaultScale");
			field.setAccessible(true);
			Field actualScale = zoomManage.getClass().getDeclaredField(
					"mActualScale");
			actualScale.setAccessible(true);
			field.setFloat(zoomManage, defaultScale);
			actualScale.setFloat(zoomManage, defaultScale);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 页面加载后由JS调用，获取当前题的TTS路径
	@JavascriptInterface
	public String jsGetTTSUrl() {
		// WebView calls bridge methods on its own background thread, not the UI thread. Here the
		// method only sets the flag and returns the URL string to the script.
		mPageFinished = true;
		return getTTSUrl();
	}

	private void loadText() {
		mWebView.clearView();
		AudioTTSItemInfo mpItemInfo = mListenItemInfos.get(mCurrIndex);
		// Same template and a ready page means only the text is swapped. Every other case (same
		// type but not ready yet, or a different type) reloads the template.
		if (mpItemInfo.originalTxtType == mCurrType && mPageFinished)
			mHandler.sendEmptyMessage(MSG_CALL_JS_CHANGE_TTS);
		else if (mpItemInfo.originalTxtType == mCurrType && !mPageFinished
				|| mpItemInfo.originalTxtType != mCurrType) {
			mCurrType = mpItemInfo.originalTxtType;
			mPageFinished = false;
			mHandler.sendEmptyMessage(MSG_LOAD_HTML);// 加入消息队列，加载完页面再发送jsGetTTSUrl获取url
		}
	}

	// 优先返回本地，其次返回网络地址
	private String getTTSUrl() {
		// The local path is localPath, then the platform separator, then originalTxtFileName.
		String loaclTTSPath = mListenItemInfos.get(mCurrIndex).localPath
				+ File.separator
				+ mListenItemInfos.get(mCurrIndex).originalTxtFileName;
		String webTTSUrl = mListenItemInfos.get(mCurrIndex).webTTSUrl;
		// An existing local file wins. If the SD card is mounted but the file is missing, a
		// download to the local path starts and this call still returns the web URL. If the card
		// is not mounted, the web URL is returned and no download starts.
		if (OSUtils.IsSdCardMounted())
			if (new File(loaclTTSPath).exists())
				webTTSUrl = loaclTTSPath;
			else
				new FileDownloader(mListenItemInfos.get(mCurrIndex).resourceId,
						webTTSUrl, loaclTTSPath, null).startDownload();
		return webTTSUrl;
	}

	// 获取屏幕宽度
	private int getScreenWidth() {
		// The context must be an Activity; any other context makes this cast throw.
		return ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALL_JS_CHANGE_TTS:
				// The URL is placed inside a single-quoted JavaScript string literal passed to the
				// page's changeText function.
				String url = String.format("javascript:changeText('%s');",
						getTTSUrl());
				mWebView.loadUrl(url);
				break;

			case MSG_LOAD_HTML:
				AudioTTSItemInfo mpItemInfo = mListenItemInfos.get(mCurrIndex);
				// Only the dialog and paragraph types have a template; any other type loads
				// nothing.
				if (mpItemInfo.originalTxtType == AudioTTSItemInfo.OriginalTxtType.TTS_DIALOG)
					mWebView.loadUrl("file:///android_asset/HtmlModel/dialog.html");
				else if (mpItemInfo.originalTxtType == AudioTTSItemInfo.OriginalTxtType.TTS_PARAGRAPH)
					mWebView.loadUrl("file:///android_asset/HtmlModel/paragraph.html");
				break;

			case MSG_DOWNLOAD_FAIL:
				CustomToast.showToast(mContext, "原文页面迷路了,点击目录找回它!~", 1000);
				break;
			default:
				break;
			}
		}
	};
}
