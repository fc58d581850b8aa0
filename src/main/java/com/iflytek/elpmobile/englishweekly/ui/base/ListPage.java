/*
 * Builds a list page that loads more rows when the user scrolls to the end. The page inflates the
 * listpage layout, takes its ListView and error view, and adds an animated loading footer.
 * Subclasses provide the adapter through initAdapter, the fetch through loadData and the on/off
 * switch through isSupportPullToLoad. The public isLoading and hasMore flags gate every load
 * started from scrolling. The first load runs inside the constructor.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.iflytek.elpmobile.englishweekly.R;

/**
 * 实现统一处理 当到底 则获取数据 还有错误视图
 * 
 * 
 */
public abstract class ListPage extends LinearLayout  implements AdapterView.OnItemClickListener{
	public static final String TAG = "ListPage";
	/**
	 * Set true before each loadData call made here. Nothing in this class sets it back to false,
	 * so the next end-of-list load waits until the subclass's loading code clears it.
	 */
	public boolean isLoading = false;
	public View mLoadingView;
	public View mErrorView;
	public BaseAdapter mAdapter;
	public ListView mListView;
	/**
	 * When false, scrolling to the end no longer starts a load.
	 */
	public boolean hasMore = true;
	
	/**
	 * 初始化Adapter
	 */
	public abstract void initAdapter();
	/**
	 * 是否支持到底加载数据
	 * @return
	 */
	public abstract boolean isSupportPullToLoad();
	

	public abstract void loadData();
	public Context mContext;

	public ListPage(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		mContext = context;
		// initAdapter must run before initView because initView passes mAdapter to setAdapter.
		// initView also calls loadData, and both calls happen before any of the subclass's own
		// field initializers or constructor body have run.
		initAdapter();
		initView();
	}
	
	public ListPage(Context context){
		this(context,null);
	}
	
	private void initView(){
		View child = LayoutInflater.from(mContext).inflate(R.layout.listpage, null);
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		addView(child,chilidLp);
		mListView = (ListView) findViewById(R.id.list);
		mErrorView = findViewById(R.id.loading_error);
		mLoadingView = LayoutInflater.from(mContext).inflate(
				R.layout.list_loading, null);
		final AnimationDrawable loadingCircle = (AnimationDrawable) ((ImageView) mLoadingView
				.findViewById(R.id.circle)).getBackground();
		// Posted so the frame animation starts once the footer view's queue runs, after this setup
		// has finished.
		mLoadingView.post(new Runnable() {

			@Override
			public void run() {
				loadingCircle.start();
			}
		});
		// The footer is added before setAdapter, which older ListView versions require. Passing
		// false makes the footer non-selectable.
		mListView.addFooterView(mLoadingView, null, false);
		mErrorView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retrying from the error view starts a new load, puts the loading footer back,
				// hides the error view and shows the list again.
				loadData();
				mListView.addFooterView(mLoadingView, null, false);
				mErrorView.setVisibility(View.GONE);
				mListView.setVisibility(VISIBLE);
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// True when the last item the list reports, footer included, is on screen. For
			// example, first visible 10 plus 5 visible equals a total of 15.
			boolean isRefreshFoot = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The load is started when the scroll state changes while the list is at the end,
				// not on every scroll callback.
				if (isRefreshFoot) {
					if (!isLoading && hasMore && isSupportPullToLoad()) {

						mListView.addFooterView(mLoadingView);
						// Scrolls to the adapter's last row so the loading footer comes into view.
						mListView.setSelection(mAdapter.getCount() - 1);
						isLoading = true;
						loadData();
					}
				}
			
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A zero total is skipped so that an empty list, where 0 + 0 == 0, does not count
				// as being at the end; the previous value is kept.
				if (totalItemCount != 0) {
					isRefreshFoot = firstVisibleItem + visibleItemCount == totalItemCount;
				}
			}
		});
		
		
		// The first load happens at construction and also sets isLoading.
		isLoading = true;
		loadData();
	}
}
