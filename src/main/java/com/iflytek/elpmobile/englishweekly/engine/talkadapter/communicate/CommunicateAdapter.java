/*
 * Exposes the four ICommunicateMethod calls to page JavaScript under the name CommunicateInterface
 * and forwards each one to a listener. The constructor registers the adapter on the WebView right
 * away, so every method assumes setCommunicateListener was called before the page calls in, since
 * each one dereferences the listener.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.communicate;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * WebView 与原生之间通信Adapter
 */
public class CommunicateAdapter implements ICommunicateMethod {

    /** js 对象名称 */
    private static final String INTERFACE_NAME = "CommunicateInterface";

    /** 关联的listener */
    private ICommunicateMethod mCommunicate;


    public CommunicateAdapter(Context context, WebView webView) {
        webView.addJavascriptInterface(this, INTERFACE_NAME);
    }


    public void setCommunicateListener(ICommunicateMethod listener) {
        this.mCommunicate = listener;
    }


    @JavascriptInterface
    @Override
    public void setScrollBarEnabled(boolean enabled) {
        this.mCommunicate.setScrollBarEnabled(enabled);
    }

    @JavascriptInterface
    @Override
    public void setSynthText(String text) {
        this.mCommunicate.setSynthText(text);
    }

    @JavascriptInterface
    @Override
    public void setLocalScore(double score, String json) {
        this.mCommunicate.setLocalScore(score, json);
    }

    @JavascriptInterface
    @Override
    public String getLocalScore() {
        return this.mCommunicate.getLocalScore();
    }


}
