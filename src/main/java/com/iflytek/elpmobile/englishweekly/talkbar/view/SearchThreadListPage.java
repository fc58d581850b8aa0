/*
 * Search results page that pages through threads matching the current search words. Each loadData
 * call asks the network manager for results starting at loadedNum, adds the threads not yet
 * listed, advances the offset and reports the outcome to the thread search activity as a message.
 * Pulling up loads the next page; pulling down only ends the refresh gesture.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.ThreadSearchActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.talkbar.view.DropdownFreshView;

import java.util.List;

/**
 * 话题搜索结果显示页面
 *
 */
public class SearchThreadListPage extends ThreadListPage{
	
	/**
	 * Offset for the next request; grows only by the count addUnExistedThreads returns, so
	 * repeated threads do not advance it.
	 */
	private int loadedNum = 0;
	
	public SearchThreadListPage(Context context) {
		this(context, null);
	}

	public SearchThreadListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void loadData() {
        // manager 1: network manager
        NetworkManager netManager = (NetworkManager) AppEngine.getInstance().getManager((byte) 1);
        // Search words are read from the static field at call time, so a new search uses the
        // current value with the existing offset.
        netManager.searchThreadsByKeys(UserInfo.getInstance().getUserId(), ThreadSearchActivity.searchWords, loadedNum,
                new ResponseHandler.talkbarThreadsResponseHandler() {
					
					@Override
					public void onSuccess(List<ThreadInfo> threadInfos) {
						Message msg0 = Message.obtain();
						msg0.what = 19;
						if (threadInfos != null) {
							// With a null list arg1 keeps the 0 that Message.obtain supplies.
							msg0.arg1 = threadInfos.size();
						}
						// manager 0: activity manager; activity 33: thread search
						((ActivityManager) AppEngine.getInstance().getManager((byte) 0))
								.sendMessageByActivityId((byte) 33,
                                msg0);
						loadedNum += addUnExistedThreads(threadInfos);
						mAdapter.notifyDataSetChanged();

                        removeLoadingView();
					}
					
					@Override
					public void onFailed(String msg) {
						// This exact server message triggers message 16 to the search activity;
						// every other failure text is shown as a toast.
						if ("没有相关内容".equals(msg)) {
							Message msg0 = Message.obtain();
							msg0.what = 16;
							((ActivityManager) AppEngine.getInstance().getManager((byte) 0))
									.sendMessageByActivityId((byte) 33,
                                    msg0);
						} else {
							CustomToast.showToast(mContext, msg, 1000) ;
						}

                        removeLoadingView();
					}
				});
	}

	@Override
	public void loadData(String talkbarID) {

		
	}

	@Override
	public void onFooterRefresh(DropdownFreshView view) {
		loadData();
		// The footer refresh is marked complete right after the request is issued, not in the
		// callback.
		view.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(DropdownFreshView view) {
		// Pull-down only finishes the gesture; results are not reloaded and loadedNum is
		// unchanged.
		view.onHeaderRefreshComplete();
		
	}

}
