/*
 * Static entry points that report reward actions for the current user. Each builds a RewardInfor
 * with the user id and type, plus scores or a time for record and recordTime, and hands it to
 * RewardsManageHelper. sendLastRewards instead replays the rows read from the UserIntegral table.
 * A process-wide counter goes up on every send, is passed through CryptoUtils.CryptoRc4 and is
 * stored as the record's count; it restarts when no user id is set.
 */
package com.iflytek.elpmobile.englishweekly.gold.manage;

import android.content.Context;
import android.util.Log;

import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.UserIntegralManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.gold.manage.helper.RewardsManageHelper;
import com.iflytek.elpmobile.utils.CryptoUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.List;

public class RewardsManage {

    public class IntegralTableKey {
        public static final String TABLE_NAME = "downloadTable";

        public static final String USERID = "userid";
        public static final String TYPE = "type";

        public static final String SPELL_SCORES = "score";
    }

    /**
     * Number of sends since the last send made without a user id; shared by all callers.
     */
    private static int sCount = 0;

    private RewardsManage() {
    }

    public static void sendLastRewards(Context mContext) {

        // Fetches the stored rewards through the DB manager's UserIntegral table manager; a null
        // or empty result means there is nothing to resend.
        List<RewardInfor> infors = ((UserIntegralManager) ((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager(
                "UserIntegral")).findAllRewards();

        if (infors == null || infors.isEmpty()) {
            return;
        }

        for (RewardInfor infor : infors) {
            // Replayed rows pass needSave false and needDelete true, the reverse of new rewards.
            send(infor, false, true, mContext);
        }

    }

    public static void openApp(Context mContext) {
        send(RewardType.openApp, mContext);
    }

    public static void firstListen(Context mContext) {
        // One-time rewards are skipped while their RewardType flag is set; openApp, record,
        // bindPhone and sign have no such check.
        if (!RewardType.firstListen.getIsSend()) {
            send(RewardType.firstListen, mContext);
        }
    }

    public static void firstSpoken(Context mContext) {
        if (!RewardType.firstSpoken.getIsSend()) {
            send(RewardType.firstSpoken, mContext);
        }
    }

    public static void changeInfo(Context mContext) {
        if (!RewardType.changeInfo.getIsSend()) {
            send(RewardType.changeInfo, mContext);
        }
    }

    public static void record(String scores, Context mContext) {
        send(RewardType.record, scores, mContext);
    }

    public static void bindPhone(Context mContext) {
        send(RewardType.bindPhone, mContext);
    }

    public static void sign(Context mContext) {
        send(RewardType.sign, mContext);
    }

    public static void recordTime(String time, Context mContext) {
        Log.v("jdoe", "recordTime:" + time);
        send(RewardType.recordtime, time, mContext);
    }

    /**
     * Clears every RewardType flag so the one-time rewards can be sent again.
     */
    public static void resetRewardTypes() {
        RewardType[] types = RewardType.values();
        for (RewardType type : types) {
            type.setIsSend(false);
        }
    }

    private static void send(RewardType type, Context mContext) {
        RewardInfor infor = new RewardInfor();
        infor.setUserid(UserInfo.getInstance().getUserId());
        infor.setType(type.toString());
        send(infor, true, false, mContext);
    }

    private static void send(RewardType type, String scores, Context mContext) {
        RewardInfor infor = new RewardInfor();
        infor.setUserid(UserInfo.getInstance().getUserId());
        infor.setScores(scores);
        infor.setType(type.toString());
        send(infor, true, false, mContext);
    }

    private static void send(RewardInfor infor, boolean needSave, boolean needDelete,Context mContext) {
        // Without a user id nothing is sent and the counter goes back to 0. Otherwise the first
        // send after that encrypts the text weekly1, the next weekly2, and so on.
        if (StringUtils.isEmpty(infor.getUserid())) {
            sCount = 0;
        } else {
            sCount++;
            infor.setCount(CryptoUtils.CryptoRc4("weekly" + String.valueOf(sCount)));
            // A new helper is built for each send, using the caller's Context.
            RewardsManageHelper helper = new RewardsManageHelper(mContext);
            helper.send(infor, needSave,needDelete);
        }
    }
}
