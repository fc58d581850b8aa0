/*
 * Shows the main thread list, first from cache and then from the server, loading more on pull-up
 * and reloading from the start on pull-down. loadedNum is the server offset for the next request,
 * and postion records the count after the last load so the list can scroll to the first new row.
 * Each successful load writes every thread in objectList back to the cache. A search bar header
 * opens the search screen with the typed keywords.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.ThreadSearchActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.talkbar.view.DropdownFreshView;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.List;

/**
 * 讨论栏首页列表
 * 
 */
public class HomeThreadListPage extends ThreadListPage {

	private String mFid;

	public HomeThreadListPage(Context context) {
		super(context);
	}

	public HomeThreadListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Assigned by addHeaderView during the superclass constructor. Because the field has no
	 * initializer it keeps that value; adding "= null" would wipe it out.
	 */
	private SearchBar mSearchBar;

	/**
	 * Unlike mSearchBar, this initializer runs after the superclass constructor and sets 0 again
	 * after loadData was invoked; loadData changes postion only inside its response callback.
	 */
	private int postion = 0;

	public HomeThreadListPage(Context context, String fid) {
		super(context, fid);
		mFid = fid;
	}

	/**
	 * Called from the superclass constructor, so it uses the fid argument because mFid is still
	 * unset. Cached threads for "0" or for the given fid fill the list at once. A non-empty server
	 * reply then replaces them, while an empty or failed reply leaves the cached rows showing.
	 */
	@Override
	public void loadData(String fid) {
		isLoading = true;
		List<ThreadInfo> cacheThreads;
		if ("0".equals(fid)) {
			cacheThreads = ThreadInfo.obtainCache();
		} else {
			cacheThreads = ThreadInfo.obtainCache(fid);
		}
		for (Object info : cacheThreads) {
			objectList.add(info);
		}
		mAdapter.notifyDataSetChanged();

		((NetworkManager) AppEngine.getInstance().getManager(
				(byte) 1)).getTalkbarThreadsList(
				UserInfo.getInstance().getUserId(), loadedNum, fid,
				new ResponseHandler.talkbarThreadsResponseHandler() {

					@Override
					public void onSuccess(List<ThreadInfo> result) {
						if (result != null && result.size() > 0) {
							// 第一次加载覆盖缓存数据
							objectList.clear();
							int size = addUnExistedThreads(result);
							loadedNum += size;
							removeLoadingView();

							mAdapter.notifyDataSetChanged();
							postion = loadedNum;
							// 缓存帖子
							synchronized (objectList) {
								for (Object object : objectList) {
									ThreadInfo.cacheThread((ThreadInfo) object);
								}
							}
						}
					}

					@Override
					public void onFailed(String msg) {
						removeLoadingView();
						CustomToast.showToast(mContext, msg, 1000);
					}
				});
	}

	@Override
	public void onFooterRefresh(final DropdownFreshView view) {
		if (isLoading) {
			view.onFooterRefreshComplete();
		} else {
			toTopImage.setVisibility(View.GONE);
			((NetworkManager) AppEngine.getInstance().getManager(
					(byte) 1)).getTalkbarThreadsList(UserInfo
					.getInstance().getUserId(), loadedNum, mFid,
					new ResponseHandler.talkbarThreadsResponseHandler() {

						@Override
						public void onSuccess(List<ThreadInfo> result) {
							if (result != null && result.size() > 0) {
								// A loadedNum of 0 means nothing has loaded yet, so the list is
								// replaced instead of merged.
								if (loadedNum == 0) {
									objectList.clear();
									objectList.addAll(result);
									loadedNum = result.size();
								} else {
									int size = addUnExistedThreads(result);
									loadedNum += size;
								}
								mAdapter.notifyDataSetChanged();
								// Scrolls to the first new row. With postion 20 and 10 new
								// threads, loadedNum becomes 30 and the selection is 21, one past
								// the old count.
								if (loadedNum > postion) {

									setListViewPos(postion + 1);
								}

								view.onFooterRefreshComplete();
								postion = loadedNum;
								// 缓存帖子
								synchronized (objectList) {
									for (Object object : objectList) {
										ThreadInfo
												.cacheThread((ThreadInfo) object);
									}
								}
							} else {
								view.onFooterRefreshComplete();
							}
						}

						@Override
						public void onFailed(String msg) {
							CustomToast.showToast(mContext, msg, 1000);
							view.onFooterRefreshComplete();
						}
					});
		}
	}

	@Override
	public void onHeaderRefresh(final DropdownFreshView view) {
		if (isLoading) {
			view.onHeaderRefreshComplete();
		} else {
			// Restarts from offset 0 and replaces the whole list. On failure loadedNum is set back
			// to the current list size, so paging continues from the rows still shown.
			loadedNum = 0;
			((NetworkManager) AppEngine.getInstance().getManager(
					(byte) 1)).getTalkbarThreadsList(UserInfo
					.getInstance().getUserId(), loadedNum, mFid,
					new ResponseHandler.talkbarThreadsResponseHandler() {

						@Override
						public void onSuccess(List<ThreadInfo> result) {
							mSearchBar.removeTextFocus();
							loadedNum = result.size();
							postion = loadedNum;

							objectList.clear();
							objectList.addAll(result);
							mAdapter.notifyDataSetChanged();
							view.onHeaderRefreshComplete();
							// 缓存帖子
							synchronized (objectList) {
								for (Object object : objectList) {
									ThreadInfo
											.cacheThread((ThreadInfo) object);
								}
							}
						}

						@Override
						public void onFailed(String msg) {
							mSearchBar.removeTextFocus();
							CustomToast.showToast(mContext, msg, 1000);
							loadedNum = objectList.size();
							view.onHeaderRefreshComplete();
						}
					});

			// 通知其他页面刷新帖子
			Message msg2 = Message.obtain();
			// Sent as soon as the request is issued, without waiting for its result.
			msg2.what = 20;
			((ActivityManager) AppEngine.getInstance().getManager(
					(byte) 0)).sendMessageByActivityId(
					(byte) 4, msg2);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mSearchBar != null) {
			mSearchBar.removeTextFocus();
		}
	}

	@Override
	public void addHeaderView() {
		super.addHeaderView();

		mSearchBar = new SearchBar(mContext);
		mSearchBar.setOnSearchListener(new SearchBar.OnSearchBarClickListener() {
			@Override
			public void onSearch(String keywords) {
				// Empty keywords only show a toast. Otherwise the search activity receives them as
				// the "keywords" extra and a stat event is logged.
				if (StringUtils.isEmpty(keywords)) {
					CustomToast.showToast(mContext, "请输入关键字", 1000);
				} else {
					Intent intent = new Intent(mContext,
							ThreadSearchActivity.class);
					intent.putExtra("keywords", keywords);
					mContext.startActivity(intent);
					StatService.onEvent(mContext, "click_search_threads", "default");
				}
			}
		});
		// The search bar is added after the superclass headers.
		mListView.addHeaderView(mSearchBar);
	}

	@SuppressLint("NewApi")
	private void setListViewPos(int pos) {
		mListView.requestFocusFromTouch();
		mListView.setSelection(pos);
	}

	@Override
	public void loadData() {

	}
}
