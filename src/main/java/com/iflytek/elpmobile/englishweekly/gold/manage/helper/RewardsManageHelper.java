/*
 * Reports one reward to the server as a GET request and reacts to the outcome. send records which
 * follow-up actions apply and builds a URL whose get parameter carries a JSON payload passed
 * through CryptoUtils.CryptoRc4. It hands that URL to a MyJsonHttpHelper, which calls back into
 * this object. On success, queued rewards are deleted from the UserIntegral table and the saved
 * reward's type is marked as sent; on failure, the reward to save is written to that table
 * instead.
 */
package com.iflytek.elpmobile.englishweekly.gold.manage.helper;

import android.content.Context;
import android.util.Log;

import com.iflytek.elpmobile.englishweekly.db.UserIntegralManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardInfor;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardType;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardUtil;
import com.iflytek.elpmobile.utils.CryptoUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsManageHelper implements MyJsonHttpHelper.JsonHttpCallback{
	private MyJsonHttpHelper mHttpHelper = null;
	private List<RewardInfor> deleteRewardList = null;
	private RewardInfor mSaveReward = null;
	private static final String COUNT_KEY = "count"; 
	private Context mContext;
	/**
	 * Both flags are overwritten by every send, so the callbacks act on the values from the most
	 * recent call.
	 */
	private boolean mNeedSave, mNeedDelete;
	
	public RewardsManageHelper(Context c) {
		mContext = c;
		mHttpHelper = new MyJsonHttpHelper();
		mHttpHelper.setCallBack(this);
		deleteRewardList = new ArrayList<RewardInfor>();
	}
	
	public void send(RewardInfor reward, boolean isNeedSave, boolean isNeedDelete) {
		mNeedSave = isNeedSave;
		mNeedDelete = isNeedDelete;
		if (mNeedDelete) {
			// Rewards accumulate here across calls, and all of them are deleted on the next
			// successful reply.
			deleteRewardList.add(reward);
		}
		if (mNeedSave) {
			mSaveReward = reward;
		}
		mHttpHelper.get(getUrl(reward));
	}
	
	@Override
	public void onJsonSuccess() {
		Log.v("RewardsManageHelper","上传成功！" + mHttpHelper.getResult().toString());
		if (mNeedDelete) {
			for (RewardInfor d : deleteRewardList)
				((UserIntegralManager) ((DBManager) AppEngine.getInstance()
						.getManager(((byte) 2))).getTableManager("UserIntegral"))
						.deleteReward(d);
		}
		
		if (mNeedSave) {
			// The result is cast to JSONObject, so this branch expects an object reply rather than
			// an array.
			RewardUtil.showSendRewardToast((JSONObject)mHttpHelper.getResult(), mContext);
		}
		sendLaterOper(true);
	}

	@Override
	public void OnJsonFailure() {
		if (mNeedSave && mSaveReward != null) {
			((UserIntegralManager) ((DBManager) AppEngine.getInstance()
					.getManager(((byte) 2))).getTableManager("UserIntegral"))
					.saveRewardInfor(mSaveReward);
		}
	}
	
	private void sendLaterOper(boolean isSuccess) {
		// The type string is mapped through RewardType.valueOf, so it must match a constant name
		// exactly, or valueOf throws IllegalArgumentException. Only openApp, firstListen,
		// firstSpoken and changeInfo get their sent flag updated.
		if (mNeedSave && mSaveReward != null) {
			RewardType type = RewardType.valueOf(mSaveReward.getType());
			switch (type) {
			case openApp:
				RewardType.openApp.setIsSend(isSuccess);
				break;
			case firstListen:
				RewardType.firstListen.setIsSend(isSuccess);
				break;
			case firstSpoken:

				RewardType.firstSpoken.setIsSend(isSuccess);
				break;
			case changeInfo:
				RewardType.changeInfo.setIsSend(isSuccess);
				break;

			default:
				break;
			}
		}
	}
	
	private String getUrl(RewardInfor reward) {
		// The recordtime type goes to its own server action and every other type to the generic
		// one; the payload follows as the get parameter.
		String str = reward.getType().equals(RewardType.recordtime.toString())
				? "http://app.service.example/Weekly/index.php?c=CreditsGoldController&a=saveRecordTime"
				: "http://app.service.example/Weekly/index.php?c=CreditsGoldController&a=addCreditsGold";
		str += "&get=";
		str += getRequestParams(reward);
		return str;
	}
	
	private String getRequestParams(RewardInfor reward) {
		 JSONObject params = new JSONObject();
		 String result = null;
		try {
			params.put("userid", reward.getUserid());
		    params.put("count", reward.getCount());
		    // For recordtime, the scores value is sent under the key recordtime and no type field
		    // is added. Other types send their type, plus score only when scores is non-empty.
		    if (reward.getType().equals(RewardType.recordtime.toString())) {
		    	params.put(RewardType.recordtime.toString(), reward.getScores());
		    } else {
		    	 params.put("type", reward.getType());
		    	 if (!StringUtils.isEmpty(reward.getScores())) {
		    		 params.put("score", reward.getScores());
		    	 }
		    }
		    params.put("channel", "iflytek");
		    result = CryptoUtils.CryptoRc4(params.toString()).toString();
		} catch (JSONException e) {
			// On a JSON error, result is still null, so null is returned.
			return result;
		}
		return result;
	}
}
