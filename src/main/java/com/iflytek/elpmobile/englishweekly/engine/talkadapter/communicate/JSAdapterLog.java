/*
 * Lets scripts in a WebView page write to Android logcat through a LogCatInterface object;
 * attachLog registers a fresh instance, and its single bridge method maps the script's level to a
 * Log call.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.communicate;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JSAdapterLog {

    /**
     * Page scripts reach the logger under this name, for example window.LogCatInterface.log(...).
     */
    private static final String JS_OBJ_NAME = "LogCatInterface";


    public static void attachLog(WebView webView) {
        // No instance state is shared, so each WebView gets its own logger object.
        webView.addJavascriptInterface(new JSAdapterLog(), JS_OBJ_NAME);
    }


    /**
     * Argument order is level, message, tag, unlike android.util.Log. Levels are the Log
     * constants, and any other value logs as verbose.
     */
    @JavascriptInterface
    public void log(int level, String msg, String tag) {
        switch (level) {
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.VERBOSE:
            default:
                Log.v(tag, msg);
                break;
        }
    }
}
