/*
 * Carries player events from Java into a WebView page. A caller posts a Message whose what is one
 * of the MSG_JAVA_CALL codes, and handleMessage runs on this handler's Looper thread. Each case
 * builds a javascript: URL and loads it. Most calls go to AndroidPlayer(playerID).jsInterface in
 * the page, so the player ID fixed at construction picks which page player gets the event;
 * clear-highlight, warning-completion and touch_up call global page functions instead. The WebView
 * is held weakly and checked before each call, so once it is collected events are dropped
 * silently.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.player;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Handler
 * <ul>以下工作在处理Java > webview方向</ul>
 * <li>将Java端的回调转移到主线程</li>
 * <li>生成并调用js</li>
 */
public class AndroidCallJsHandler extends Handler {

    /**
     * The what codes handleMessage dispatches on; each must stay distinct, and any value not
     * listed falls to the default branch and is ignored.
     */
    public static final int MSG_JAVA_CALL_LOAD_READY                = 1;	// 加载准备完成
	public static final int MSG_JAVA_CALL_PLAY_BEGIN 				= 2;	// 开始播放音频
	public static final int MSG_JAVA_CALL_ON_PLAYING 				= 3;	// 正在播放
	public static final int MSG_JAVA_CALL_ON_PAUSE 					= 4;	// 播放暂停
	public static final int MSG_JAVA_CALL_ON_STOP 					= 5;	// 播放停止
	public static final int MSG_JAVA_CALL_ON_COMPLETION				= 6;	// 播放完成
	public static final int MSG_JAVA_CALL_ON_RANGE_PALY_END 		= 7;	// 分段播放结束

    /** 清除Js高亮状态 */
    public static final int MSG_JAVA_CALL_ON_CLEAR_HIGHLIGHT        = 8;

	// 顺序点读内部跳转
	public static final int MSG_JAVA_CALL_ON_WARNING_COMPLETION     = 9;

    /** 管理的WebView */
    private WeakReference<WebView> mWebViewRef;

    /** 归属Player ID */
    private String mPlayerID;


    /**
     * Handler's no-argument constructor binds to the Looper of the constructing thread, and
     * WebView must be used on the main thread, so construct this on the main thread.
     */
    public AndroidCallJsHandler(String playerID, WebView webView) {
        this.mPlayerID = playerID;
        this.mWebViewRef = new WeakReference<WebView>(webView);
    }


    @Override
	public synchronized void handleMessage(Message msg) {
        switch (msg.what) {

            case MSG_JAVA_CALL_LOAD_READY:
                javaCall_onReady();
                break;
            case MSG_JAVA_CALL_PLAY_BEGIN:
                javaCall_onPlayBegin();
                break;
            case MSG_JAVA_CALL_ON_PLAYING:
                // msg.obj must be an Integer playback position in milliseconds; a null or a
                // non-Integer fails at the cast or the unboxing.
                javaCall_onPlaying((Integer) msg.obj);
                break;
            case MSG_JAVA_CALL_ON_PAUSE:
                javaCall_onPause();
                break;
            case MSG_JAVA_CALL_ON_STOP:
                javaCall_onStop();
                break;
            case MSG_JAVA_CALL_ON_COMPLETION:
                javaCall_onCompletion();
                break;
            case MSG_JAVA_CALL_ON_RANGE_PALY_END:
                javaCall_onRangePlayEnd();
                break;
            case MSG_JAVA_CALL_ON_CLEAR_HIGHLIGHT:
                javaCall_onClearHighlight();
                break;
            case MSG_JAVA_CALL_ON_WARNING_COMPLETION:
                javaCall_warning_onCompletion();
                break;
            default:
                break;
        }
	}


    // player加载完毕
    private void javaCall_onReady() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            // The player ID is inserted as is between single quotes; for ID p1 the URL is
            // javascript:AndroidPlayer('p1').jsInterface.onReady();
            final String format = "javascript:AndroidPlayer('%s').jsInterface.onReady();";
            String url = String.format(format, this.mPlayerID);
            webView.loadUrl(url);
        }
    }

    // 播放开始
    private void javaCall_onPlayBegin() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            final String format = "javascript:AndroidPlayer('%s').jsInterface.onPlayBegin();";
            String url = String.format(format, this.mPlayerID);
            webView.loadUrl(url);
        }
    }

    // 播放中
    private void javaCall_onPlaying(int position) {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            // The millisecond position becomes seconds with three decimals inside a JSON-style
            // object literal, and the value is quoted as a string. For example, 12345 gives {
            // "position" : "12.345" }, which is passed straight as the onPlaying argument.
            String format1 = "{ \"position\" : \"%.3f\" }";
            String params = String.format(format1, position / 1000.0);
            String format2 = "javascript:AndroidPlayer('%s').jsInterface.onPlaying(%s);";
            String url = String.format(format2, this.mPlayerID, params);
            webView.loadUrl(url);
        }
    }

    // 暂停
    private void javaCall_onPause() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            // 暂不处理
        }
    }

    // 停止
    private void javaCall_onStop() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            final String format = "javascript:AndroidPlayer('%s').jsInterface.onStop();";
            String url = String.format(format, this.mPlayerID);
            webView.loadUrl(url);
        }
    }

    // 播放完成
    private void javaCall_onCompletion() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            final String format = "javascript:AndroidPlayer('%s').jsInterface.onCompletion();";
            String url = String.format(format, this.mPlayerID);
            webView.loadUrl(url);
        }
    }

    // 选句播放结束
    private void javaCall_onRangePlayEnd() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            final String format = "javascript:AndroidPlayer('%s').jsInterface.onRangePlayEnd();";
            String url = String.format(format, this.mPlayerID);
            webView.loadUrl(url);
        }
    }

    // 清除高亮
    private void javaCall_onClearHighlight() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            // This is a global page function, so mPlayerID is not used, and every player in the
            // page shares this call.
            webView.loadUrl("javascript:onClearHighlight();");
        }
    }

    // 顺序点读，播放中跳转
    private void javaCall_warning_onCompletion() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            webView.loadUrl("javascript:warningOnCompletion();");
        }
    }

    /** UP 事件 */
    public void touch_up() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            webView.loadUrl("javascript:touchUp();");
        }
    }
}
