/*
 * Builds a page that fills itself with the strategy layout and prepares the WebViewEx inside it
 * for scripted, non-zoomable content scaled to the screen width. It registers itself for
 * page-finished callbacks, which it ignores, and attaches a StrategyPreDrawListener bound to this
 * page.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.integral.WebViewEx.OnPageFinishedListener;

public class MyIntegralStrategePage extends LinearLayout implements
        OnPageFinishedListener
{
    public static final String MSG_TILLE = "正在加载…";

    private Context context = null;
    MyIntegralType type;
    WebViewEx webView;
    private LayoutInflater inflater = null;

    boolean pageLoaded = false;
    int progress = 0;

    public MyIntegralStrategePage(Context context, MyIntegralType type)
    {
        this(context, null, type);
    }

    public MyIntegralStrategePage(Context context, AttributeSet attrs,
                                  MyIntegralType type)
    {
        super(context, attrs);
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(this.context);
        addView(inflater.inflate(R.layout.my_intrgral_strategy_layout, null),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

        // Works only after the addView above, because findViewById searches this layout's
        // children; the layout's pager_web view must be a WebViewEx.
        webView = (WebViewEx) findViewById(R.id.pager_web);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnPageFinishedListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        // Overrides the false set by WebViewEx.initSettings, which has already run in the view's
        // constructor; together with overview mode, the page is fitted to the view width.
        webSettings.setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setLongClickable(false);
        webView.getViewTreeObserver().addOnPreDrawListener(new StrategyPreDrawListener(this));
    }

    @Override
    public void pageFinished(WebView view)
    {
    }
}
