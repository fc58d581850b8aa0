/*
 * Turns a reward server reply into feedback for the user. It checks the result flag, copies the
 * first info entry into a RewardTypeInfor and queues each prompt text. When gold was granted, it
 * also broadcasts SHOW_GOLD to all activities and schedules the coin animation toast.
 */
package com.iflytek.elpmobile.englishweekly.gold.manage;

import android.content.Context;
import android.os.Message;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.gold.animation.PromptUtil;
import com.iflytek.elpmobile.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardUtil {

    /**
     * Broadcast codes: SHOW_GOLD is sent here before the animation, and GoldToast sends
     * DISMISS_GOLD after it ends.
     */
    public final static int SHOW_GOLD = 0;
    public final static int DISMISS_GOLD = 1;

    private static class TypeInforKey {
        public static final String RESULT_CODE = "resultcode";
        public static final String TYPE_INFOR = "info";
        public static final String TYPE = "type";
        public static final String GOLD_COUNT = "goldCount";
        public static final String CREDITS_COUNT = "creditsCount";
    }

    public static void showSendRewardToast(JSONObject mJsonObject, Context mContext) {
        try {
            // A null object or a false result shows nothing; a missing key throws JSONException,
            // which is caught and logged.
            if (mJsonObject != null && mJsonObject.getBoolean(TypeInforKey.RESULT_CODE)) {
                RewardTypeInfor infor = new RewardTypeInfor();
                JSONArray inforArry = mJsonObject.getJSONArray(TypeInforKey.TYPE_INFOR);
                // Only the first entry is used. An empty array shows nothing, and all three keys
                // must be present or nothing is shown.
                if (inforArry.length() >= 1) {
                    infor.setType(inforArry.getJSONObject(0).getString(TypeInforKey.TYPE));
                    infor.setGoldCount(inforArry.getJSONObject(0).getString(TypeInforKey.GOLD_COUNT));
                    infor.setCreditCount(inforArry.getJSONObject(0).getString(TypeInforKey.CREDITS_COUNT));
                    showToast(infor, mContext);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static void showToast(RewardTypeInfor infor, Context mContext) {

        for (String toast : infor.getToastMsg()) {

            PromptUtil.showToast(mContext, toast);
        }

        // A reward with credits only shows its text but plays no animation and sends no broadcast.
        if (StringUtils.parseInt(infor.getGoldCount(), -1) > 0) {
            Message msg = Message.obtain();
            msg.what = SHOW_GOLD;
            ((ActivityManager) AppEngine.getInstance().getManager((byte) 0)).sendMessageToAll(msg);
            PromptUtil.showGoldAnimToast(mContext);
        }

    }
}
