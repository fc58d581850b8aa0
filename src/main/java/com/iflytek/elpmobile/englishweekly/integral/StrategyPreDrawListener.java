/*
 * Waits for the first pre-draw pass in which the web view has a non-zero width. It then loads the
 * strategy page once, putting that width into the page type's URL format.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import android.view.ViewTreeObserver;

/**
 * Loads the strategy page once its web view has a width: the page URL takes that width in
 * pixels (the page is laid out for it and the wide viewport fits it to the view).
 */
class StrategyPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    private final MyIntegralStrategePage page;

    StrategyPreDrawListener(MyIntegralStrategePage page)
    {
        this.page = page;
    }

    @Override
    public boolean onPreDraw()
    {
        int width = page.webView.getWidth();
        if (!page.pageLoaded && width > 0)
        {
            // Setting the flag and removing the listener both keep later frames from loading the
            // page again.
            page.pageLoaded = true;
            page.webView.getViewTreeObserver().removeOnPreDrawListener(this);
            page.webView.loadUrl(String.format(page.type.getStrageUrl(), width));
        }
        return true;
    }
}
