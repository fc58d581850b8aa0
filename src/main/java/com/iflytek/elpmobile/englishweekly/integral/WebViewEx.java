/*
 * Extends WebView so that both constructors apply one fixed settings profile: JavaScript on, no
 * zoom, no saved passwords or form data, narrow-column layout and hidden scroll bars. It installs
 * its own ExWebViewClient and ExWebChromeClient, and that client forwards each finished page to a
 * single optional OnPageFinishedListener. Because setVerticalScrollBarEnabled is overridden, both
 * callers and initSettings only change a stored flag through it.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewEx extends WebView
{

    public WebViewEx(Context context)
    {
        super(context);
        // Runs after the field initializers below, so pageClient and chromeClient already exist
        // when initSettings installs them.
        initSettings();
    }

    public WebViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSettings();
    }

    private boolean requestMoveEvent = true;
    private boolean verticalScrollEnabled = false;

    public void setOnPageFinishedListener(OnPageFinishedListener listener)
    {
        pageFinishedListener = listener;
    }

    /**
     * Package-private so ExWebViewClient can read it. There is at most one listener, each
     * setOnPageFinishedListener call replaces it, and null turns forwarding off.
     */
    OnPageFinishedListener pageFinishedListener = null;
    WebViewClient pageClient = new ExWebViewClient(this);
    WebChromeClient chromeClient = new ExWebChromeClient(this);

    private void initSettings()
    {
        final WebSettings webSettings = getSettings();
        // Skipped entirely when getSettings returns null, in which case no client is installed
        // either.
        if (webSettings != null)
        {
            getSettings().setJavaScriptEnabled(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setUseWideViewPort(false);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            setHorizontalScrollbarOverlay(false);
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollbarOverlay(false);
            setVerticalScrollBarEnabled(false);
            setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
            setWebViewClient(pageClient);
            setWebChromeClient(chromeClient);
        }
    }

    public void setRequestMoveEvent(boolean enable)
    {
        requestMoveEvent = enable;
    }

    // Only records the flag; the scroll bar itself is left as configured
    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled)
    {
        verticalScrollEnabled = verticalScrollBarEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touch handling is left entirely to WebView.
        return super.onTouchEvent(event);
    }

    public interface OnPageFinishedListener
    {
        void pageFinished(WebView view);
    }

    /**
     * Loads links inside this view and reports each finished page to the listener, if one is set.
     */
    private static class ExWebViewClient extends WebViewClient
    {
        private final WebViewEx webView;

        ExWebViewClient(WebViewEx webView)
        {
            this.webView = webView;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // The listener is read at each callback, so one set after loading began still receives
            // later pages.
            if (webView.pageFinishedListener != null)
            {
                webView.pageFinishedListener.pageFinished(view);
            }
        }
    }

    /**
     * Default chrome handling (JS dialogs, titles, progress) for this view.
     */
    private static class ExWebChromeClient extends WebChromeClient
    {
        /**
         * The view is accepted but not stored.
         */
        ExWebChromeClient(WebViewEx webView)
        {
        }
    }

}
