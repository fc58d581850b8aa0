/*
 * Lists the threads returned by NetworkManager.getMyRelatedThreads for the current user, fetched
 * in pages keyed by an offset. loadData performs the first load and switches to an empty-state
 * panel when nothing comes back. The footer pull appends the next page from the current offset,
 * and the header pull restarts from offset zero and replaces the list. All three share loadedNum,
 * objectList, mAdapter and isLoading from ThreadListPage, and each reports its outcome to
 * mDataListener when one is set.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadType;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.ThreadsNoticeHelper;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.talkbar.view.DropdownFreshView;

import java.util.List;

public class MyReleaseThreadListPage extends ThreadListPage {
	
	/**
	 * Set only through setThreadsNoticeHelper; nothing in this class reads it afterwards.
	 */
	private ThreadsNoticeHelper mNoticeHelper = null;

	public MyReleaseThreadListPage(final Context context,AttributeSet attributeSet) {
		super(context, attributeSet);
		// Tags the page so that listener callbacks report the MY_RELEASE type.
		this.setThreadType(ThreadType.MY_RELEASE);
	}
	
	public MyReleaseThreadListPage(final Context context){
		this(context,null);
	}
	
	/**
	 * The back button casts mContext to Activity, so the page must be created with an Activity
	 * context.
	 */
	private void showEmptyView(){
		emptyLayout.setVisibility(View.VISIBLE);
		emptyDesc.setText("亲，你好懒，还没发过帖子~");
		emptyImage.setBackgroundResource(R.drawable.empty_mythread_released);
		emptyBtn.setText("返回");
        emptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });
	}

	public void setThreadsNoticeHelper(ThreadsNoticeHelper helper) {
		this.mNoticeHelper = helper;
		// Gives the helper the same objectList this page fills, so the helper argument must not be
		// null.
		mNoticeHelper.setReleaseThreadInfo(objectList);
	}

	@Override
	public void loadData() {
		// Set before the request so that refresh pulls started while the first load is pending
		// return at once. Both callbacks clear it.
		isLoading = true;
		((NetworkManager)(AppEngine.getInstance().getManager((byte) 1)))
		              .getMyRelatedThreads(UserInfo.getInstance().getUserId(), this.loadedNum, new ResponseHandler.talkbarThreadsResponseHandler() {
		
		        		  @Override
		        		  public void onSuccess(List<ThreadInfo> threads) {
		        			  MyReleaseThreadListPage.this.isLoading = false;
		        			  removeLoadingView();
		        			  if (threads.size() > 0) {
		        				  // loadedNum grows by the value addUnExistedThreads returns. That
		        				  // number is the offset sent with the next footer request.
		        				  loadedNum += addUnExistedThreads(threads);
		        				  mAdapter.notifyDataSetChanged();
		        			  }else{
		        				  showEmptyView();
		        			  }
		        			  
		        			  if(mDataListener!=null){
		        				  mDataListener.loadDataSuccess(mThreadType);
		        				  }
		        		  }
		        		  
		        		  @Override
		        		  public void onFailed(String error) {
		        			  MyReleaseThreadListPage.this.isLoading = false;
		        			  removeLoadingView();
		        			  if(mDataListener!=null){
		        				  mDataListener.loadDataFailure(mThreadType);
		        				  }
		        			  // An error whose text equals "已全部加载" is treated as nothing to show,
		        			  // so the empty panel appears instead of a toast.
		        			  if("已全部加载".equals(error)){
		        				  showEmptyView();
		        			  }else{
		        				  CustomToast.showToast(mContext, error, 1000);
		        			  }
		        		  }
		        	  });
	}
	
	@Override
	public void onFooterRefresh(final DropdownFreshView view) {
		// Only loadData sets isLoading; this refresh path checks the flag but does not set it.
		if(isLoading){
			view.onFooterRefreshComplete();
			return;
		}
		(
				(NetworkManager) (AppEngine.getInstance().getManager((byte) 1))
		        ).getMyRelatedThreads(UserInfo.getInstance().getUserId(),
						loadedNum,
						new ResponseHandler.talkbarThreadsResponseHandler() {
							@Override
							public void onSuccess(List<ThreadInfo> threads) {
								// An empty page adds nothing here and shows no empty panel. The
								// offset only moves by what was actually added.
								loadedNum += addUnExistedThreads(threads);
								view.onFooterRefreshComplete();
								mAdapter.notifyDataSetChanged();
								if(mDataListener!=null){
									mDataListener.loadDataSuccess(mThreadType);
								}
							}

							@Override
							public void onFailed(String error) {
								view.onFooterRefreshComplete();
								if(mDataListener!=null){
									mDataListener.loadDataFailure(mThreadType);
								}
								CustomToast.showToast(mContext, error, 1000);
							}
						});

	}


	@Override
	public void onHeaderRefresh(final DropdownFreshView view) {
		if(isLoading){
			view.onHeaderRefreshComplete();
			return;
		}
		// Reset before the request so that it asks for the start of the list.
		loadedNum = 0;
		((NetworkManager) (AppEngine.getInstance().getManager((byte) 1))
                ).getMyRelatedThreads(UserInfo.getInstance().getUserId(),
				loadedNum,
				new ResponseHandler.talkbarThreadsResponseHandler() {
					@Override
					public void onSuccess(List<ThreadInfo> threads) {
						// An empty response keeps the current rows on screen instead of clearing
						// them.
						if (threads.size() > 0) {
							objectList.clear();
							objectList.addAll(threads);
						}
						// The offset comes from the rows kept, not from the response. For example,
						// 20 rows kept after an empty reply give offset 20 again.
						loadedNum = objectList.size();
						view.onHeaderRefreshComplete();
						mAdapter.notifyDataSetChanged();
						if(mDataListener!=null){
							mDataListener.loadDataSuccess(mThreadType);
						}
					}

					@Override
					public void onFailed(String error) {
						// Restores the offset that was zeroed above, so the next footer pull
						// continues after the rows still shown.
						loadedNum = objectList.size();
						view.onHeaderRefreshComplete();
						if(mDataListener!=null){
							mDataListener.loadDataFailure(mThreadType);
						}
						CustomToast.showToast(mContext, error, 1000);
					}
				});
	}

	@Override
	public void loadData(String lastTid) {
	}
}
