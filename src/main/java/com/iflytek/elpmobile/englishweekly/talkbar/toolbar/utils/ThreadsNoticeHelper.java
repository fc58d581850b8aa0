package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils;

import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;

import java.util.List;

/**
 * 论坛通知辅助工具
*         
 * 
 */
public class ThreadsNoticeHelper
{
	/**
	 * 论坛我的帖子集合
	 */
	private List<Object> mReleaseInfos = null;
	/**
	 * 回复我的帖子集合
	 */
	private List<Object> mReplyInfos = null;
	/**
	 * 评论我的帖子集合
	 */
	private List<Object> mReplybeInfos = null;
	/**
	 * 比较基数
	 */
	private final static int BASE_NUM = 0;

	/**
	 * 设置我的帖子信息
	 */
	public void setReleaseThreadInfo(List<Object> infor) {
		mReleaseInfos = infor;
	}

	/**
	 * 设置回复我的帖子信息
	 */
	public void setReplyThreadInfo(List<Object> infor) {
		mReplyInfos = infor;
	}

	/**
	 * 设置评论我的帖子信息
	 */
	public void setReplybeThreadInfo(List<Object> infor) {
		mReplybeInfos = infor;
	}

	/**
	 * 重置我的帖子Item信息中通知的消息数量为0
	 * 
	 * @param infor Item信息
	 */
	public void resetReleaseItemNum(ThreadInfo infor) {
		// The lists are held by reference and contains relies on equals; the count is cleared on
		// the shared item, so the next sum reflects it.
		if (mReleaseInfos != null && mReleaseInfos.contains(infor)) {
			infor.newReplyNum = BASE_NUM;
		}
	}
	
	/**
	 * 重置回复我的帖子Item信息中通知的消息数量为0
	 * 
	 * @param infor Item信息
	 */
	public void resetReplyNoticeItemNum(ThreadInfo infor) {
		if (mReplyInfos != null && mReplyInfos.contains(infor)) {
			// Both this and the commented-posts reset clear newRelateNum; only newReplyNum belongs
			// to my posts.
			infor.newRelateNum = BASE_NUM;
		}
	}
	
	/**
	 * 重置评论我的帖子Item信息中通知的消息数量为0
	 * 
	 * @param infor Item信息
	 */
	public void resetReplybeNoticeItemNum(ThreadInfo infor) {
		if (mReplybeInfos != null && mReplybeInfos.contains(infor)) {
			infor.newRelateNum = BASE_NUM;
		}
	}
	
	/**
	 * 获得我的帖子返回的新消息数
	 * 
	 * @return 新消息数
	 */
	public int getReleaseNoticeNum() {
		int number = BASE_NUM;
		if (mReleaseInfos == null) {
			return number;
		}

		// Every element must be a ThreadInfo or the cast throws; a null or empty list sums to 0.
		for (Object o : mReleaseInfos) {
			ThreadInfo infor = (ThreadInfo)o;
			number += infor.newReplyNum;
		}
		return number;
	}

	/**
	 * 获得回复我的帖子返回的新消息数
	 * 
	 * @return 新消息数
	 */
	public int getReplyNoticeNum() {
		int number = BASE_NUM;
		if (mReplyInfos == null) {
			return number;
		}

		for (Object o : mReplyInfos) {
			ThreadInfo infor = (ThreadInfo)o;
			number += infor.newRelateNum;
		}
		return number;
	}

	/**
	 * 获得评论我的帖子返回的新消息数
	 * 
	 * @return 新消息数
	 */
	public int getReplybeNoticeNum() {
		int number = BASE_NUM;
		if (mReplybeInfos == null) {
			return number;
		}

		for (Object o : mReplybeInfos) {
			ThreadInfo infor = (ThreadInfo)o;
			number += infor.newRelateNum;
		}
		return number;
	}
}
