/*
 * Loads the book list through the network manager, saves each received book in the local user book
 * table, and shows the books in a grid. When the request fails, it falls back to the stored books
 * whose zip file already exists on disk. A loading animation covers the request, and an empty
 * layout appears when nothing can be shown; it has a retry image, which is disabled when the
 * server returns no books. initBookInfos pads the list to an even length with a placeholder whose
 * book id is null; the adapter hides that placeholder and clicks ignore it. The adapter is rebuilt
 * on resume and on a download update while the screen is shown, so the downloaded marks are
 * recomputed from files on disk.
 */
package com.iflytek.elpmobile.englishweekly.book;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.book.model.BookInfo;
import com.iflytek.elpmobile.englishweekly.db.UserBookManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：图书列表界面
 */
public class BookListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, Handler.Callback
{
	private LinearLayout emptyLayout;            //!< 加载失败layout

	private TextView emptyTextDesc;              //!< 空白界面内容描述

	private ImageView emptyImage;                //!< 加载失败时界面的图像资源

	private ImageView mBackBtn;                  //!< 返回按钮

	private TextView managerBtn;                 //!< 管理按钮

    private TextView mTitle;                     //!< 界面标题

	private GridView mGridView;                  //!< 网格视图，显示图书列表

	private GridAdapter mAdapter;                //!< 图书列表适配器

	private List<BookInfo> mBookInfos;           //!< 图书列表数据串

	/**
	 * Bound to this activity's handleMessage callback; used only to post UPDATE_DOWNLOAD_UI back
	 * to this activity.
	 */
	private Handler mHandler;

	private AnimationDrawable loadingCircle;

	private View mLoadingView;

	/**
	 * True between onResume and onPause; handleMessage rebuilds the grid only while this is true.
	 */
	private boolean isShow = false;

    private int UPDATE_DOWNLOAD_UI = 2015;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_list_activity);
		initialize();
	}

	/**
	 * 初始化图书列表界面
	 */
	private void initialize(){
		mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
		managerBtn = (TextView) findViewById(R.id.managerBtn);
		mGridView = (GridView) findViewById(R.id.collect_book_grid);
		mGridView.setOnItemClickListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyTextDesc = (TextView) findViewById(R.id.empty_text_desc);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		mHandler = new Handler(this);
		emptyImage.setOnClickListener(this);
		managerBtn.setOnClickListener(this);
		// Stays hidden until a non-empty list is shown, because the manager screen receives
		// mBookInfos.
		managerBtn.setVisibility(View.GONE);
        mTitle.setText("图书专区");
		emptyTextDesc.setText("加载失败，点击重试");
		getBookList();
	}

	/**
	 * 构造图书列表数据
	 */
	private void getBookList() {
		// Has to run before the request, because both callbacks stop loadingCircle and hide
		// mLoadingView, and both are assigned in showLodingView.
		showLodingView();
		NetworkManager networkManager = (NetworkManager) AppEngine.getInstance().getManager((byte) 1);
		networkManager.getBookList(new ResponseHandler.BookListResponseHandler() {

			//从数据库获取数据
			private UserBookManager mgr = (UserBookManager)  ((DBManager) AppEngine.getInstance()
                    .getManager((byte) 2)).getTableManager("userbooktable");

			@Override
			public void onSuccess(List<BookInfo> info) {
				mBookInfos = info;
				loadingCircle.stop();
				mLoadingView.setVisibility(View.GONE);
				if (mBookInfos != null && mBookInfos.size() > 0) {
					// 更新数据库
					for (int i = 0; i < mBookInfos.size(); i++) {
						// Saved before initBookInfos pads the list, so the null-id placeholder is
						// never written to the table.
						mgr.saveBookInfo(mBookInfos.get(i));
					}
					initBookInfos();
					mAdapter = new GridAdapter();
					mGridView.setAdapter(mAdapter);
					if (mBookInfos.size() > 0){
						managerBtn.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.VISIBLE);
					}
				} else {
					mGridView.setVisibility(View.GONE);
					emptyTextDesc.setText("亲，还没有图书资源，过两天再来看吧~");
					// Retry is turned off here because the server answered with no books, while
					// the failure branches below turn it back on.
					emptyImage.setClickable(false);
					emptyImage.setEnabled(false);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed(String err) {
				loadingCircle.stop();
				mLoadingView.setVisibility(View.GONE);
                mBookInfos = mgr.queryBookInfo();
                List<BookInfo> tempList = new ArrayList<BookInfo>();
				if (mBookInfos != null && mBookInfos.size() > 0) {
                    // 只保留本地已有压缩包的图书
                    for (int i = 0; i < mBookInfos.size(); i++) {
                        // Keeps only books whose zip is on disk; stored ids A and B with only
                        // B.zip present leave [B], which padding turns into [B, placeholder].
                        if(fileExist(mBookInfos.get(i).getBookId()))
                            tempList.add(mBookInfos.get(i));
                    }
                    mBookInfos = tempList;
                    initBookInfos();
                    mAdapter = new GridAdapter();
                    mGridView.setAdapter(mAdapter);
                    if (mBookInfos.size() > 0){
                        managerBtn.setVisibility(View.VISIBLE);
                        mGridView.setVisibility(View.VISIBLE);
                    }
                    else{
                        // Stored books exist but none has a zip, so this case is shown the same
                        // way as having no stored books at all.
                        mGridView.setVisibility(View.GONE);
                        emptyTextDesc.setText("加载失败，点击重试");
                        emptyImage.setClickable(true);
                        emptyImage.setEnabled(true);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    mGridView.setVisibility(View.GONE);
                    emptyTextDesc.setText("加载失败，点击重试");
                    emptyImage.setClickable(true);
                    emptyImage.setEnabled(true);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
			}
		});
	}

	private void showLodingView() {
		// Looked up again on each call, so a retry reuses the same view and animation drawable.
		mLoadingView = findViewById(R.id.lodding_view);
		ImageView circle = (ImageView) mLoadingView.findViewById(R.id.circle);
		loadingCircle = (AnimationDrawable) circle.getBackground();
		// The start call is posted to the view's queue, so it runs later on the UI thread instead
		// of during this setup call.
		mLoadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingCircle.start();
			}
		});
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 调整图书数据结构，使图书能按固定格式在列表中显示
	 */
	public void initBookInfos(){
		// Adds one null-id entry when the size is odd: 5 becomes 6, 4 stays 4. The result is even,
		// so the repeated calls from onResume and handleMessage add nothing more.
		if(mBookInfos != null){
			int size = mBookInfos.size();

			if(size%2!=0){
				//当对象数量为奇数时需要在数据串尾部补充一个空对象
				BookInfo bookInfo = new BookInfo();
				bookInfo.setBookId(null);
				mBookInfos.add(bookInfo);
			}

		}
	}

	/**
	 * 启动图书查看界面
	 * @param position
	 */
	private void startBookContentPage(int position){
		if(position < mBookInfos.size()){
			BookInfo book = mBookInfos.get(position);
			Intent intent = new Intent(BookListActivity.this,BookResListActivity.class);
			intent.putExtra("bookInfo", book);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		isShow = true;
		// mAdapter stays null until the first load callback, so the resume right after onCreate
		// does not build a grid from a list that is not loaded yet.
		if(mAdapter != null){
			initBookInfos();
			mAdapter = new GridAdapter();
			mGridView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		isShow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public byte activityId() {
		return 43;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.imageViewGoBack:
				finish();
				break;
			case R.id.empty_image:
				// getBookList shows the loading view again, and the empty layout is hidden while
				// the new request runs.
				getBookList();
				emptyLayout.setVisibility(View.GONE);
				break;
			case R.id.managerBtn:
				Intent intent = new Intent(BookListActivity.this, BookManagerActivity.class);
				// Passes the whole list, including the null-id placeholder when padding added one.
				intent.putExtra("bookList", (Serializable) mBookInfos);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
			// Code 50 is forwarded as UPDATE_DOWNLOAD_UI, so the grid refresh goes through
			// handleMessage and its isShow check.
			case 50:
				mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_UI);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Placeholder cells have a null id and do not open a page.
		if (mBookInfos.get(arg2).getBookId() != null) {
			startBookContentPage(arg2);
		}
	}

	//判断压缩文件是否存在
	public boolean fileExist(String bookId){
		// For book id b1, this builds the zip folder path plus a separator plus b1.zip.
		String zipPath = BaseGlobalVariablesUtil.getZipPath() + File.separator + bookId + ".zip";
		File temp = new File(zipPath);
        return temp.exists();
	}

	@Override
	public boolean handleMessage(Message arg0) {
		if (arg0.what == UPDATE_DOWNLOAD_UI && isShow) {
			initBookInfos();
			mAdapter = new GridAdapter();
			mGridView.setAdapter(mAdapter);
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	class GridAdapter extends BaseAdapter{

		//该对象用于记录已经初始化的视图，便于检查视图的存在
		private  HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
		private class ViewHolder{
			ImageView cover;
			ImageView loadState;
			TextView bookName;
			View lineView;
			RelativeLayout contentLayout;  //每行内容的整体layout
		}

		public GridAdapter() {
		}

		@Override
		public int getCount() {
			return mBookInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mBookInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			//如果View存在，则不进行初始化
			if(viewMap.containsKey(position) && viewMap.get(position)!= null) {
				convertView = viewMap.get(position);
				mHolder = (ViewHolder) convertView.getTag();

			}else {
				convertView = getLayoutInflater().inflate(R.layout.book_list_item, null);
				mHolder = new ViewHolder();
				mHolder.cover = (ImageView) convertView.findViewById(R.id.book_cover);
				mHolder.loadState = (ImageView) convertView.findViewById(R.id.download_state);
				mHolder.loadState.setVisibility(View.GONE);
				mHolder.bookName = (TextView) convertView.findViewById(R.id.book_name);
				mHolder.lineView = convertView.findViewById(R.id.line);
				mHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);

				//已存视图超过10个时，清除可见范围以外的视图
				if(viewMap.size()>10) {
					synchronized (convertView) {
						//清除已存视图对象
						for(int i = 1;i<mGridView.getFirstVisiblePosition()-3;i++) {
							viewMap.remove(i);
						}
						for(int i = mGridView.getLastVisiblePosition()+3;i<getCount();i++) {
							viewMap.remove(i);
						}
					}
				}
				// The new view is stored after trimming, so the trimming loops can never remove
				// it.
				viewMap.put(position, convertView);
				convertView.setTag(mHolder);

			}
			//图书数据为空
			if(mBookInfos.get(position).getBookId() == null) {
				// INVISIBLE keeps the placeholder cell's space in the layout while hiding its
				// content.
				mHolder.contentLayout.setVisibility(View.INVISIBLE);
			}

			setViewContext(position,mHolder);
			return convertView;
		}

		private void setViewContext(int position,ViewHolder mHolder) {
			BookInfo bookInfo = mBookInfos.get(position);
			if (bookInfo.getBookId() != null) {
				mHolder.bookName.setText(bookInfo.getBookName());
				ImageLoadUtil.displayImage(bookInfo.getCover(), mHolder.cover,
						ImageLoadUtil.getOptions(R.drawable.img_book_default));
                // 压缩包已存在且不在解压中时显示已下载标记
                if (fileExist(bookInfo.getBookId()) && !BookManagerActivity.unzipList.contains(bookInfo.getBookId())) {
					mHolder.loadState.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the mark's space, so rows with and without the mark lay out
					// the same way.
					mHolder.loadState.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
