/*
 * Declares an activity that takes all its behavior from WXCallbackActivity, adding nothing.
 */
package com.iflytek.elpmobile.englishweekly.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
