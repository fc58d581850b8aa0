/*
 * Requests the current promotion activity from the network manager and shows an ActivityDialog
 * from the asynchronous callback. The dialog appears only when the reply has an image URL and an
 * activity ID newer than the one stored under activity_id. showActivityDialog returns at once; the
 * reply arrives later in mInfo, and the dialog is built on the context passed to the constructor.
 */
package com.iflytek.elpmobile.englishweekly.utils;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.elpmobile.englishweekly.common.data.ActivityInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.component.ActivityDialog;

/**
 * 活动推广帮助类
 */
public class ActivityDialogHelper {

    private ActivityInfo mInfo;
    private Context mContext;
    public ActivityDialogHelper(Context context){
        mContext = context;
    }

    /**
     * 请求活动信息，显示弹窗
     */
    public void showActivityDialog() {

        // 从联网管理器获取活动信息
        AppEngine engine = AppEngine.getInstance();
        NetworkManager manger = (NetworkManager) engine
                .getManager((byte) 1);
        manger.getActivityInfo(new ResponseHandler.ActInfoResponseHandler() {

            public void onSuccess(ActivityInfo activityInfos) {
                mInfo = activityInfos;
                // A null reply, or one without an image URL, shows nothing.
                if (mInfo == null || TextUtils.isEmpty(mInfo.getImageURL())) {
                    return;
                }

                // 活动ID
                int id = PreferencesUtil.getInt("activity_id", -1);
                // Only IDs strictly greater than the stored one are shown: with 5 stored, ID 5 is
                // skipped and 6 is shown. With nothing stored, the default -1 lets any ID of 0 or
                // more through.
                if (mInfo.getActId() <= id) {
                    return;
                }

                ActivityDialog dialog = new ActivityDialog(
                		mContext, mInfo);
                dialog.showBitMap();

                return;

            }

            public void onFailed(String errInfo) {
                return;
            }
        });

        return;

    }

}
