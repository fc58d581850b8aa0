/*
 * Turns the start of resource playback into the first-listen reward call, using the application
 * context taken from AppEngine.
 */
package com.iflytek.elpmobile.englishweekly.gold.manage;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;

/**
 * 资源播放时的金币奖励
 */
public class GoldManager {

	/**
	 * 开始播放资源：首次收听奖励（是否已上报由 RewardsManage 判断）
	 */
	public static void onResourcePlay() {
		RewardsManage.firstListen(AppEngine.getInstance().getContext());
	}
}
