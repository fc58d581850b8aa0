package com.iflytek.elpmobile.englishweekly.integral;

/**
 * 排行数据加载结果的回调（由 RankDataLoader 调用）。
 */
public interface RankInfoListener extends GetRankInforHelper.GetRankInforCallback {
}
