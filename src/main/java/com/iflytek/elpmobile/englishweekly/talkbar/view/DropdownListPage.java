/*
 * Base for list pages with pull-to-refresh at both ends. It inflates the list layout, passes
 * header and footer refresh events to the subclass, and leaves the adapter, headers and data
 * loading to four abstract hooks. Each constructor calls initAdapter and then initView, which
 * calls addHeaderView, sets the adapter and finally runs both loadData variants.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.view.DropdownFreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持上拉刷新和下拉刷新的ListPage
 * 
 */
public abstract class DropdownListPage extends LinearLayout implements
		AdapterView.OnItemClickListener, DropdownFreshView.OnFooterRefreshListener,
		DropdownFreshView.OnHeaderRefreshListener {
	public static final String TAG = "ListPage";
	/**
	 * Created by the subclass in initAdapter, before initView hands it to the list.
	 */
	public BaseAdapter mAdapter;
	public Context mContext;

	public DropdownFreshView pullListView;
	public TalkbarListView mListView;
	public ImageView toTopImage;
	/** 列表 */
	public List<Object> objectList = new ArrayList<Object>();

	/** 标记这个页面是否还有更多数据可用 */
	public boolean hasMore = true;

	public Button emptyBtn;
	public TextView emptyDesc;
	public ImageView emptyImage;
	public LinearLayout emptyLayout;

	/**
	 * All hooks run inside this superclass constructor, before any subclass field initializer or
	 * constructor body, so a subclass cannot rely on its own fields being set yet.
	 */
	public DropdownListPage(Context context) {
		super(context);
		mContext = context;
		initAdapter();
		initView(null);
	}

	public DropdownListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initAdapter();
		initView(null);
	}

	/**
	 * fid is passed through to loadData(fid); the other constructors pass null.
	 */
	public DropdownListPage(Context context, String fid) {
		super(context);
		mContext = context;

		initAdapter();
		initView(fid);
	}

	private void initView(String fid) {
		View child = LayoutInflater.from(mContext).inflate(
				R.layout.base_posts_listview, null);
		LayoutParams chilidLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(child, chilidLp);

		pullListView = (DropdownFreshView) findViewById(R.id.list);

		pullListView.setOnFooterRefreshListener(this);
		pullListView.setOnHeaderRefreshListener(this);

		toTopImage = (ImageView) findViewById(R.id.return_to_top);
		toTopImage.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Jumps the list to its first position, and that position count includes any
				// header views.
				mListView.requestFocusFromTouch();
				mListView.setSelection(0);
			}
		});

		mListView = (TalkbarListView) findViewById(R.id.question_list);

		// Headers are added before setAdapter, an order that older ListView versions require.
		addHeaderView();

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// The back-to-top button is visible only while the list reports scrolling.
		mListView.setScrollListener(new TalkbarListView.ScrollListener() {
			@Override
			public void onScrollStop() {
				toTopImage.setVisibility(View.GONE);
			}

			@Override
			public void onScrollStart() {
				toTopImage.setVisibility(View.VISIBLE);
			}
		});

		mListView.setOnScrollListener();

		// 空白页
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyDesc = (TextView) findViewById(R.id.empty_text_desc);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		emptyBtn = (Button) findViewById(R.id.empty_btn);

		// Both loaders are called, so a subclass may leave either one empty.
		loadData();

		loadData(fid);
	}

	public abstract void initAdapter();

	public abstract void loadData();

	public abstract void loadData(String fid);

	public abstract void addHeaderView();

}
