/*
 * Shows the resources of the book passed in the intent as "bookInfo", and records which ones the
 * user has opened. On start it reads the book's cached resource JSON from the database. If the
 * cache exists, it is parsed, sorted by name and shown, and a network request follows whose
 * callbacks ignore the result. If there is no cache, a loading animation runs and the network
 * result replaces the list, or a tap-to-retry layout appears on failure. Building the adapter sets
 * each resource's learn flag from the exercise table. An item click writes the resource's modify
 * time to that table and opens ListenActivity.
 */
package com.iflytek.elpmobile.englishweekly.book;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.book.model.BookInfo;
import com.iflytek.elpmobile.englishweekly.book.model.BookResourceInfo;
import com.iflytek.elpmobile.englishweekly.db.BookExerciseTableManager;
import com.iflytek.elpmobile.englishweekly.db.BookResTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.JsonToInfo;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.ListenActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.utils.PaperResourceSortUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 教材资源列表
 */
public class BookResListActivity extends BaseActivity implements
		View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

	private ImageView mBackBtn;
	private TextView mTitle;
	private ListView mListView;
	private LinearLayout emptyLayout;
	private TextView emptyTextDesc;
	private ImageView emptyImage;
	private BookInfo mBookInfo;
	/**
	 * Shared by the activity and the adapter, which reads it directly, so whenever the list is
	 * replaced a new adapter is built.
	 */
	private List<BookResourceInfo> mBookResInfos;
	private ListAdapter mListAdapter;
	private View mLoadingView;
	/**
	 * Set only in showLodingView; the callbacks stop it only when updateUi is true, and every
	 * getPaperList(true) call is preceded by showLodingView.
	 */
	private AnimationDrawable loadingCircle;
	@Override
	public byte activityId() {
		return 27;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_resource_activity);
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The adapter is null until a list has loaded; refreshing redraws the new tips from learn
		// flags that onItemClick set before the listen page opened.
		if (mListAdapter != null) {
			this.mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		// The book info must be in the intent: its name and id are used below and in every request
		// without a null check.
		mBookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.book_resource_list);
		mListView.setOnItemClickListener(this);
		this.emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		this.emptyTextDesc = (TextView) findViewById(R.id.empty_text_desc);
		this.emptyImage = (ImageView) findViewById(R.id.empty_image);
		mTitle.setText(mBookInfo.getBookName());
		emptyImage.setOnClickListener(this);
		emptyTextDesc.setText("加载失败，点击重试");
		initData();
	}
	
	/**
	 * 显示加载状态图
	 */
	private void showLodingView() {
		mLoadingView = findViewById(R.id.lodding_view);
		ImageView iv = (ImageView) mLoadingView.findViewById(R.id.circle);
		loadingCircle = (AnimationDrawable) iv.getBackground();
		// Posting defers start() to a later turn of the UI thread's queue instead of starting the
		// animation inside the current call.
		mLoadingView.post(new Runnable() {

			@Override
			public void run() {
				loadingCircle.start();
			}
		});
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载本地json数据
	 */
	public void initData() {
		DBManager dbMgr = (DBManager) AppEngine.getInstance().getManager(
				(byte) 2);
		BookResTableManager resTableMgr = (BookResTableManager) dbMgr
				.getTableManager("bookResJson");
		String bookResJson = resTableMgr.queryResJson(mBookInfo.getBookId());
		// A null result means nothing is cached for this book, which takes the loading-and-network
		// path.
		if (bookResJson != null) {
			mBookResInfos = new ArrayList<BookResourceInfo>();
			try {
				JSONArray data = new JSONArray(bookResJson);
				int length = data.length();
				for (int i = 0; i < length; i++) {
					BookResourceInfo bookResInfo = (BookResourceInfo) JsonToInfo
							.parseBookResInfo(data.getJSONObject(i));
					mBookResInfos.add(bookResInfo);
				}
				mBookResInfos = PaperResourceSortUtil.sortByName(mBookResInfos);
				mListAdapter = new ListAdapter();
				mListView.setAdapter(mListAdapter);

				// With false, neither callback touches the UI, so the cached list stays on screen.
				getPaperList(false);
			} catch (JSONException e) {

			}
		} else {
			showLodingView();
			getPaperList(true);
		}
	}

	/**
	 * 获取联网数据
	 */
	private void getPaperList(final boolean updateUi) {
		NetworkManager netWorkManager = (NetworkManager) AppEngine
				.getInstance().getManager((byte) 1);
		netWorkManager.getBookResList(mBookInfo.getBookId(),
				new ResponseHandler.BookResListResponseHandler() {
					@Override
					public void onSuccess(List<BookResourceInfo> bookResInfos) {
						// Only the uncached or retry path replaces the list; a new adapter is
						// needed because its constructor computes the learn flags.
						if (updateUi) {
							mBookResInfos = PaperResourceSortUtil
									.sortByName(bookResInfos);
							loadingCircle.stop();
							mLoadingView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							mListAdapter = new ListAdapter();
							mListView.setAdapter(mListAdapter);
						}
					}

					@Override
					public void onFailed(String message) {
						if (updateUi) {
							loadingCircle.stop();
							mLoadingView.setVisibility(View.GONE);
							// The list is hidden and the retry layout shown; tapping its image in
							// onClick reverses this and requests again.
							mListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private class ViewHolder {
		TextView newTipImage;
		TextView resName;
	}

	private class ListAdapter extends BaseAdapter implements View.OnClickListener {
		
		/**
		 * One holder field is reassigned on every getView call, so setViewContext must run right
		 * after it is set, for the same row.
		 */
		private ViewHolder mHolder;

		private ListAdapter() {
			initData();
		}

		@Override
		public int getCount() {
			return mBookResInfos.size();
		}

		@Override
		public Object getItem(int index) {
			return mBookResInfos.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.book_res_item, parent,
						false);
				mHolder = new ViewHolder();
				mHolder.newTipImage = (TextView) v
						.findViewById(R.id.new_tip);
				mHolder.resName = (TextView) v.findViewById(R.id.res_name);
				v.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			setViewContext(position);
			return v;
		}

		@Override
		public void onClick(View v) {

		}

		/**
		 * 设置资源名称和new图标
		 */
		private void setViewContext(int position) {
			BookResourceInfo bookResourceInfo = (BookResourceInfo) getItem(position);
			mHolder.resName.setText(bookResourceInfo.mResName);
			if (bookResourceInfo.learn) {// 判断资源是否学习，学习时不显示new图标
				mHolder.newTipImage.setVisibility(View.GONE);
			} else {
				mHolder.newTipImage.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 查询数据库中的资源是否学习过
		 */
		private void initData() {
			// A resource counts as learned only when the exercise table holds a modify time equal
			// to its own, e.g. stored "A" and resource "A" gives true, while stored "A" and
			// resource "B" (changed since last opened) or no record gives false and shows the new
			// tip.
			for (int i = 0; i < mBookResInfos.size(); i++) {
				BookResourceInfo bookResourceInfo = mBookResInfos.get(i);
				DBManager dbMgr = (DBManager) AppEngine.getInstance()
						.getManager((byte) 2);
				BookExerciseTableManager paperResourceTableMgr = (BookExerciseTableManager) dbMgr
						.getTableManager("bookExercise");
				String modifyTime = paperResourceTableMgr
						.queryModifyTime(bookResourceInfo.mResId);
				if (modifyTime == null) {
					bookResourceInfo.learn = false;
				} else {
					if (bookResourceInfo.mModifyTime.equals(modifyTime)) {
						bookResourceInfo.learn = true;
					} else {
						bookResourceInfo.learn = false;
					}
				}
			}
		}
	}

	/**
	 * 精听内容
	 */
	private void startListenContentPage(int index) {
		// An index outside the list is ignored silently.
		if (index < mBookResInfos.size()) {
			BookResourceInfo resInfo = mBookResInfos.get(index);

			// A resource without questions is not opened; the refresh redraws the row because
			// onItemClick has already marked it learned.
			if (resInfo == null || resInfo.mQuestions == null
					|| resInfo.mQuestions.size() < 1) {
				CustomToast.showToast(this, "资源加载错误，少侠重新来过", 1000);
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				return;
			}
			// ListenActivity gets the book cover, the question list, the resource itself and the
			// type "book".
			Intent listenIntent = new Intent(this, ListenActivity.class);
			listenIntent.putExtra("cover", mBookInfo.getCover());
			listenIntent.putExtra("bundle_listen_items",
					(Serializable) resInfo.mQuestions);
			listenIntent.putExtra("bundle_resource", resInfo);
			listenIntent.putExtra("resType", "book");
			startActivity(listenIntent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewGoBack:
			finish();
			break;
		case R.id.empty_image:
			showLodingView();
			// Retrying shows the list area again and hides the retry layout while the loading view
			// runs.
			mListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			getPaperList(true);
			break;
		}
	}

	/**
	 * 点击进入资源
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The visit is recorded before opening: a new row when the resource has none, or an
		// updated modify time when it differs, so a later adapter build marks it learned.
		DBManager dbMgr = (DBManager) AppEngine.getInstance().getManager(
				(byte) 2);
		BookExerciseTableManager paperResourceTableMgr = (BookExerciseTableManager) dbMgr
				.getTableManager("bookExercise");
		String modifyTime = paperResourceTableMgr.queryModifyTime(mBookResInfos
				.get(position).mResId);
		if (modifyTime == null) {
			paperResourceTableMgr.addUsingInfo(mBookResInfos.get(position));
		} else {
			if (!mBookResInfos.get(position).mModifyTime.equals(modifyTime)) {
				paperResourceTableMgr.updateModifytime(mBookResInfos
						.get(position).mResId,
						mBookResInfos.get(position).mModifyTime);
			}
		}
		// The in-memory flag is set at once so the list updates on resume without re-querying the
		// database.
		mBookResInfos.get(position).learn = true;
		startListenContentPage(position);

	}

}
