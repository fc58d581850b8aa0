/*
 * Builds two lists of label and reward-text pairs for display, one for earning points and one for
 * earning coins. Each call returns a new list, so callers can change it without affecting later
 * calls.
 */
package com.iflytek.elpmobile.englishweekly.integral.model;

import java.util.ArrayList;
import java.util.List;

public class IntegralGetTipInfo {
	
	public static List<TipInfo> getScoreTipInfos(){
		List<TipInfo> scoreTipInfos = new ArrayList<TipInfo>();
		scoreTipInfos.add(new TipInfo("每日登录","+10"));
		// The reward text is a rule rather than a fixed amount, so callers should treat it as
		// text.
		scoreTipInfos.add(new TipInfo("朗读评测成绩换积分","分数=积分"));
		scoreTipInfos.add(new TipInfo("手机注册或绑定手机号","+1000"));
		scoreTipInfos.add(new TipInfo("完善个人资料","+10"));
		scoreTipInfos.add(new TipInfo("首次使用各功能","+10"));
		return scoreTipInfos;
	}
	
	public static List<TipInfo> getCoinTipInfos(){
		List<TipInfo> coinTipInfos = new ArrayList<TipInfo>();
		coinTipInfos.add(new TipInfo("每日登录递增得金币","+5~30"));
		coinTipInfos.add(new TipInfo("朗读评测成绩换金币","+5~25"));
		return coinTipInfos;
	}
}
