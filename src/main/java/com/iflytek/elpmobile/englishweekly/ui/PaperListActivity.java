/*
 * Shows a list of papers in one of four modes, chosen by an int extra: all papers of a branch,
 * recently practised, newest, or the user's subscription. Each mode fetches the list over the
 * network and, on failure, falls back to a local cache that successful fetches refresh. The inner
 * adapter draws each row and decides how its download control looks, using the shared zip download
 * manager's live state or, when there is none, the download log table. Download callbacks are
 * turned into handler messages that redraw only the affected visible row. A Messenger handed to
 * the collection-add screen lets that screen send back a chosen collection, which triggers a fresh
 * load.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.DownloadLogManager;
import com.iflytek.elpmobile.englishweekly.db.DownloadLogManager.DownBtnState;
import com.iflytek.elpmobile.englishweekly.db.UserCollectionTableManager;
import com.iflytek.elpmobile.englishweekly.db.UserPaperManager;
import com.iflytek.elpmobile.englishweekly.db.UserResExerciseManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DownloadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.PaperZipDownLoadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.PaperZipDownLoadManager.ZipDownloadInfo;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler.commonHandler;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler.coverResListHandler;
import com.iflytek.elpmobile.englishweekly.newspaper.controller.cacher.MyNewsPaperCacher;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox.MessageBoxHandler;
import com.iflytek.elpmobile.englishweekly.ui.base.RoundProgressBar;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.englishweekly.zxing.activity.CaptureActivity;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.TimeFormatter;
import com.iflytek.elpmobile.utils.TimeFormatter.DateFormater;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.iflytek.elpmobile.utils.network.ZipDownloader.OnZipDownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the Handler.Callback behind mMessenger, so messages sent from the collection-add
 * screen arrive in handleMessage.
 */
public class PaperListActivity extends BaseActivity implements OnClickListener, OnItemClickListener, Callback {

	/**
	 * Intent extra key whose int value selects one of the four ACTION_* modes below; it drives the
	 * title, data source, caching and empty page.
	 */
	public static final String ACTION_TYPE = "actionType";
	public static final int ACTION_GET_ALL_PAPER = 0;
	public static final int ACTION_GET_RECENTLY_USED = 1;
	public static final int ACTION_GET_NEWEST_RES = 2;
	public static final int ACTION_MY_COLLECTION = 3;

	/**
	 * Action names passed to the network cover-list request; the collection mode also reuses the
	 * all-paper name with its own branch id.
	 */
	public static final String ACTION_NAME_GET_ALL_PAPER = "getAllPaperRes";
	public static final String ACTION_NAME_GET_RECENTLY_USED = "getLatelyExerciseRes";
	public static final String ACTION_NAME_GET_NEWEST_RES = "getNewestResource";

	/**
	 * Extra read only in all-paper mode, to pick which branch's papers are requested.
	 */
	private final String KEY_BRANCH_ID = "branchOfficeId";

	private TextView mTitle;
	private ImageView mBackBtn;

	private Button operateBtn;

	private ListView mListView;
	private ListAdapter mListAdapter;
	private LinearLayout emptyLayout;
	private TextView emptyTextDesc;
	private ImageView emptyImage;
	private Button emptyBtn;
	private View mLoadingView;
	private AnimationDrawable loadingCircle;

	private int actionType = ACTION_GET_ALL_PAPER;

	/**
	 * Backing list for the adapter, which always reads this field; onFailed may swap in a new list
	 * object, while other paths clear and refill it in place.
	 */
	private List<PaperInfo> mPaperList;

	private PaperZipDownLoadManager mPaperZipDownloadManager;

	/**
	 * Wraps a Handler bound to this activity's callback, so another screen can post messages that
	 * reach handleMessage.
	 */
	private Messenger mMessenger;

	@Override
	public byte activityId() {
		return 27;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paper_list_activity);

		// The launching intent must carry an extras bundle, since getExtras() returns null
		// otherwise; a missing mode key falls back to all-paper.
		actionType = getIntent().getExtras().getInt(ACTION_TYPE, ACTION_GET_ALL_PAPER);
		mPaperZipDownloadManager = (PaperZipDownLoadManager) ((DownloadManager) AppEngine.getInstance()
				.getManager((byte) 5)).getDownloadManager(1);

		// Built on the main thread in onCreate, so messages sent through the Messenger are handled
		// on the UI thread.
		mMessenger = new Messenger(new Handler(this));

		mPaperList = new ArrayList<PaperInfo>();
		initialize();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The adapter exists only after data has loaded; resuming re-registers its listener so
		// download callbacks reach this list again and rows redraw with current progress.
		if (mListAdapter != null) {
			mPaperZipDownloadManager.setDownListener(mListAdapter.getDownListener());
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the download manager's per-screen state before the activity goes away.
		mPaperZipDownloadManager.clear();
		if (emptyBmp != null) {
			if (!emptyBmp.isRecycled()) {
				emptyBmp.recycle();
			}
			emptyBmp = null;
		}
		super.onDestroy();
	}

	private void initialize() {
		mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.collect_paper_list);
		mListView.setOnItemClickListener(this);
		operateBtn = (Button) findViewById(R.id.operate);
		// The button is shown only by loadData's collection branch, and its click handler acts
		// only in that mode.
		operateBtn.setText("更换");
		operateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing the Messenger lets CollectionAddActivity report a chosen collection
				// back; handleMessage then reloads the list.
				switch (actionType) {
					case ACTION_MY_COLLECTION:
						Intent intent = new Intent(PaperListActivity.this, CollectionAddActivity.class);
						intent.putExtra("bundle_added_messenger", mMessenger);
						startActivity(intent);
						break;
				}
			}
		});

		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyTextDesc = (TextView) findViewById(R.id.empty_text_desc);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		emptyBtn = (Button) findViewById(R.id.empty_btn);

	}

	/**
	 * Shows the spinner first; each branch ends in a network request, a cached list, or the empty
	 * page, and these hide it again.
	 */
	private void loadData() {
		showLodingView();
		switch (actionType) {
			case ACTION_GET_ALL_PAPER: {
				String branchId = getIntent().getExtras().getString(KEY_BRANCH_ID);
				mTitle.setText("全部资源");
				getPaperList(branchId, ACTION_NAME_GET_ALL_PAPER);
				break;
			}
			case ACTION_GET_RECENTLY_USED: {
				mTitle.setText("最近练习");
				getPaperList("", ACTION_NAME_GET_RECENTLY_USED);
				break;
			}
			case ACTION_GET_NEWEST_RES: {
				mTitle.setText("最新资源");
				getPaperList("", ACTION_NAME_GET_NEWEST_RES);
				break;
			}
			case ACTION_MY_COLLECTION: {
				mTitle.setText("我的订阅");
				operateBtn.setVisibility(View.VISIBLE);
				UserCollectionTableManager mgr = (UserCollectionTableManager) ((DBManager) AppEngine
						.getInstance().getManager(
								(byte) 2)).getTableManager("userCollection");
				// With no user id, the collection mode never hits the network and shows only what
				// MyNewsPaperCacher holds.
				if (StringUtils.isEmpty(UserInfo.getInstance().getUserId())) {
					mPaperList.addAll(loadCache());
					if (mPaperList.size() > 0) {
						if (mListAdapter == null) {
							mListAdapter = new ListAdapter();
							mListView.setAdapter(mListAdapter);
						} else {
							mListAdapter.notifyDataSetChanged();
						}
						stopLoadingView();
					} else {
						showEmptyPage();
					}
				} else {
					// A logged-in user's stored collection supplies the branch id, which is
					// fetched like the all-paper mode; with no stored collection the empty page is
					// shown.
					CollectionPaperInfo collection = mgr.queryUserCollection(UserInfo.getInstance().getUserId());
					if (collection != null) {
						getPaperList(collection.mBranchOfficeId, "getAllPaperRes");
					} else {
						showEmptyPage();
					}
				}
				break;
			}
		}
	}

	/**
	 * Looks the views up again on each call. Posting start() defers it until the view is attached,
	 * since an AnimationDrawable started earlier may not run.
	 */
	private void showLodingView() {
		mLoadingView = findViewById(R.id.lodding_view);
		loadingCircle = (AnimationDrawable) ((ImageView) mLoadingView.findViewById(R.id.circle)).getBackground();
		mLoadingView.post(new Runnable() {
			public void run() {
				loadingCircle.start();
			}
		});
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs showLodingView to have run first, because loadingCircle and mLoadingView are only
	 * assigned there.
	 */
	private void stopLoadingView() {
		loadingCircle.stop();
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * The request is sent with the current user id, which may be empty. The result arrives through
	 * the two callbacks, which update mPaperList, the adapter and the cache.
	 */
	private void getPaperList(String branchId, String actionName) {
		String userId = UserInfo.getInstance().getUserId();
		((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).getCoverResList(userId, branchId,
				actionName, new coverResListHandler() {

					@Override
					public void onSuccess(List<PaperInfo> paperList, String actionName) {
						// Clearing and refilling in place keeps the adapter's view of the list
						// consistent before notifyDataSetChanged.
						mPaperList.clear();
						mPaperList.addAll(paperList);
						mListView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);

						stopLoadingView();
						if (mPaperList != null && mPaperList.size() > 0) {
							if (mListAdapter == null) {
								mListAdapter = new ListAdapter();
								mListView.setAdapter(mListAdapter);
							} else {
								mListAdapter.notifyDataSetChanged();
							}
							// Only non-empty results are cached, so an empty response never wipes
							// the stored list.
							cacheData(paperList);
						} else {
							showEmptyPage();
						}
					}

					@Override
					public void onFailed(String errorDescription) {
						// Only the recent and collection modes have a cache, so the other modes
						// get an empty list here. If the list is empty and the error is not
						// NO_LOGIN, no empty page is shown and the list and empty views keep their
						// current visibility.
						mPaperList = loadCache();
						if (mPaperList.size() > 0) {
							if (mListAdapter == null) {
								mListAdapter = new ListAdapter();
								mListView.setAdapter(mListAdapter);
							} else {
								mListAdapter.notifyDataSetChanged();
							}
						} else {
							if ("NO_LOGIN".equals(errorDescription)) {
								// 未登录，统一跳转到空数据页面
								showEmptyPage();
							}
						}
						stopLoadingView();
					}
				});
	}

	/**
	 * Only the recent-practice and collection modes persist their lists; the other two modes are
	 * never cached.
	 */
	private void cacheData(List<PaperInfo> paperList) {
		switch (actionType) {
			case ACTION_GET_RECENTLY_USED: {
				UserResExerciseManager mgr = (UserResExerciseManager) ((DBManager) AppEngine
						.getInstance().getManager(
								(byte) 2)).getTableManager("userresexercise");
				// Clearing first makes the table mirror exactly the latest list instead of piling
				// up old rows.
				mgr.clear();
				mgr.saveUsingList(UserInfo.getInstance().getUserId(), paperList);
				break;
			}
			case ACTION_MY_COLLECTION: {
				MyNewsPaperCacher.cache(paperList);
				break;
			}
		}
	}

	/**
	 * Returns a new empty list for modes without a cache. Cached items are marked read, so no
	 * "new" label is drawn for them.
	 */
	private List<PaperInfo> loadCache() {
		List<PaperInfo> paperList = new ArrayList<PaperInfo>();
		switch (actionType) {
			case ACTION_GET_RECENTLY_USED: {
				UserResExerciseManager mgr = (UserResExerciseManager) ((DBManager) AppEngine
						.getInstance().getManager(
								(byte) 2)).getTableManager("userresexercise");
				paperList = mgr.queryAll();
				for (PaperInfo info : paperList) {
					info.setReadState(true);
				}
				break;
			}
			case ACTION_MY_COLLECTION: {
				paperList = MyNewsPaperCacher.cache2Info();
				for (PaperInfo info : paperList) {
					info.setReadState(true);
				}
				break;
			}
		}
		return paperList;
	}

	private Bitmap emptyBmp = null;

	/**
	 * The all-paper mode has no case here, so an empty result in that mode leaves the screen
	 * unchanged. Only the collection case stops the spinner itself.
	 */
	private void showEmptyPage() {
		switch (actionType) {
			case ACTION_GET_RECENTLY_USED: {
				mListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyImage.setBackgroundResource(R.drawable.empty_exercise);
				emptyTextDesc.setText("亲，还没开始练习，赶快去练习吧~");
				// The empty page's button simply closes this screen.
				emptyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
				break;
			}
			case ACTION_GET_NEWEST_RES: {
				mListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyImage.setBackgroundResource(R.drawable.empty_newres);
				emptyTextDesc.setText("亲，还没有更新资源，过两天在来看吧~");
				emptyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
				break;
			}
			case ACTION_MY_COLLECTION: {
				// Clearing first keeps repeated calls from stacking copies. inflate with a root
				// attaches the layout and returns that root, so emptyView is emptyLayout itself
				// and the lookups below search inside it.
				emptyLayout.removeAllViews();
				View emptyView = LayoutInflater.from(this).inflate(R.layout.collection_empty_page,
						emptyLayout);
				emptyView.findViewById(R.id.by_capture).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the scanner and closes this list, so returning from the scanner
						// does not land here.
						Intent intent = new Intent(PaperListActivity.this, CaptureActivity.class);
						startActivity(intent);
						finish();
					}
				});
				emptyView.findViewById(R.id.by_select).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reuses the operate button's handler, which opens the collection-add
						// screen with the Messenger.
						operateBtn.performClick();
					}
				});
				stopLoadingView();
				mListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * The bounds check guards against a list that was replaced or shrunk after the click was
	 * queued.
	 */
	private void startPaperContentPage(int position) {
		if (position < mPaperList.size()) {
			PaperInfo paper = mPaperList.get(position);
			Intent intent = new Intent(this, PaperContentActivity.class);
			intent.putExtra("paperInfo", paper);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageViewGoBack: {
				finish();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An unread paper is reported as read to the server without waiting for or handling the
		// reply. The local flag is set and the row's label hidden directly, so the change shows
		// without a full rebind.
		PaperInfo paper = mPaperList.get(position);
		if (!paper.getReadState()) {
			((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).setPaperReadType(
					UserInfo.getInstance().getUserId(), paper.getPaperId(), new commonHandler() {

						@Override
						public void onSuccess(String type) {

						}

						@Override
						public void onFailed(String errorDescription) {

						}
					});
			paper.setReadState(true);
			// The row's tag is the ViewHolder set in getView.
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.label.setVisibility(View.INVISIBLE);
		}
		startPaperContentPage(position);
	}

	/**
	 * Binds papers to rows and also receives the download manager's callbacks. Building it
	 * registers its listener with the shared zip download manager.
	 */
	private class ListAdapter extends BaseAdapter implements android.view.View.OnClickListener {

		private final String KEY_ID = "paperId";
		private final String KEY_PROGRESS = "progress";
		private final String KEY_TOAST = "toast";

		/**
		 * Scratch holder for the row being bound, valid only within one getView call, because
		 * setViewContext reads it instead of taking a parameter.
		 */
		private ViewHolder mHolder;

		private ListAdapter() {
			mPaperZipDownloadManager.setDownListener(downListener);
		}

		@Override
		public int getCount() {
			return mPaperList.size();
		}

		@Override
		public PaperInfo getItem(int position) {
			return mPaperList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public OnZipDownloadListener getDownListener() {
			return downListener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder in its tag, so only new rows are
			// inflated and looked up.
			View view = convertView;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.paper_list_item_view, parent, false);
				mHolder = new ViewHolder();
				mHolder.txtGradeInfo = (TextView) view.findViewById(R.id.text_paper_info);
				mHolder.txtIssueInfo = (TextView) view.findViewById(R.id.txt_issue_info);

				mHolder.btnDown = (RoundProgressBar) view.findViewById(R.id.collect_download);
				mHolder.layoutDown = (LinearLayout) view.findViewById(R.id.collect_download_layout);
				mHolder.btnUpdate = (TextView) view.findViewById(R.id.collect_update);
				mHolder.label = (TextView) view.findViewById(R.id.collect_item_label);
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			setViewContext(position);
			return view;
		}

		private void setViewContext(int position) {
			PaperInfo paper = getItem(position);
			mHolder.txtGradeInfo.setText(String.format("%s  %s  %s",
					paper.getGrade(),
					paper.getPress(),
					paper.getDistrict()));
			mHolder.txtIssueInfo.setText(paper.getVersion());
			// The paper is stored on the download area so onClick can tell which paper was tapped.
			mHolder.layoutDown.setTag(paper);
			mHolder.layoutDown.setOnClickListener(this);
			setLableState(mHolder.label, paper.getReadState(), paper.getType());
			// A null state means the manager tracks no download for this paper, so the button
			// comes from the download log instead.
			ZipDownloadInfo state = mPaperZipDownloadManager.getPaperDownState(paper.getPaperId());
			if (state == null) {
				setDownBtnState(mHolder, paper.getPaperId(), paper.getModifyTime());
			} else {
				updateDownProgress(paper.getPaperId(), mHolder, state);
			}
		}

		/**
		 * Asks the download log table for the button state, given the paper id and its modify
		 * time.
		 */
		private DownBtnState getDownBtnState(String paperId, String modifyTime) {
			DownloadLogManager mgr = (DownloadLogManager) ((DBManager) AppEngine
					.getInstance().getManager(
							(byte) 2)).getTableManager("downloadLog");
			return mgr.getBtnState(paperId, modifyTime);
		}

		private void setLableState(TextView label, boolean readState, String type) {
			if (readState) {
				label.setVisibility(View.INVISIBLE);
			} else {
				label.setVisibility(View.VISIBLE);
				if (type.equals("0")) {
					label.setText(R.string.resource_tips_new);
				} else {
					label.setText(R.string.resource_tips_new);
				}
			}
		}

		/**
		 * Formats a resource time string with the DD pattern of TimeFormatter.
		 */
		private String getTime(String resTime) {
			return TimeFormatter.getDateFormat(DateFormater.DD.getValue(), resTime);
		}

		/**
		 * Redraws one row in place without notifying the whole list. getChildAt indexes only the
		 * visible children, so the list position has to be mapped to a child index.
		 */
		private void updateListItem(String paperId, int progress) {
			int pos = getPosition(paperId);
			int first = mListView.getFirstVisiblePosition();
			int last = mListView.getLastVisiblePosition();
			int size = mListView.getChildCount();

			// Rows off screen, and ids not found (-1), are skipped; getView binds them with
			// current state when they scroll in.
			if (pos <= last && pos >= first) {
				// For example, first=3, last=7 and five children, pos=5 gives 5-(7-5)-1=2, the
				// third visible child, the same as pos-first.
				int realPos = size - (last - pos) - 1;
				ViewHolder holder = (ViewHolder) mListView.getChildAt(realPos)
						.getTag();
				ZipDownloadInfo dState = mPaperZipDownloadManager.getPaperDownState(paperId);
				if (dState == null) {
					PaperInfo info = getPaperInfoById(paperId);
					setDownBtnState(holder, paperId, info.getModifyTime());
				} else {
					updateDownProgress(paperId, holder, dState);
				}
			}
		}

		/**
		 * Idle and failed states fall back to the log-based button. Downloading and
		 * downloaded-but-not-unzipped show the progress ring, and a finished unzip hides both
		 * controls.
		 */
		private void updateDownProgress(String paperId, ViewHolder holder, ZipDownloadInfo dState) {
			switch (dState.downState) {
				case Normal:
				case DownloadFailed:
				case UnZipFailed:
					setDownBtnState(holder, paperId, dState.modifyTime);
					break;
				case DownloadProgress:
				case DownloadComplete:
					holder.btnUpdate.setVisibility(View.GONE);
					holder.btnDown.setVisibility(View.VISIBLE);
					holder.btnDown.setProgress(dState.progress);
					break;
				case UnZipComplete:
					holder.btnUpdate.setVisibility(View.GONE);
					holder.btnDown.setVisibility(View.GONE);
					break;
			}
		}

		/**
		 * Gone hides both controls, Down shows the ring in its default look, and Update shows only
		 * the update text.
		 */
		private void setDownBtnState(ViewHolder holder, String paperId, String modifyTime) {
			DownBtnState btnState = getDownBtnState(paperId, modifyTime);
			switch (btnState) {
				case Gone:
					holder.btnUpdate.setVisibility(View.GONE);
					holder.btnDown.setVisibility(View.GONE);
					break;
				case Down:
					holder.btnUpdate.setVisibility(View.GONE);
					holder.btnDown.setVisibility(View.VISIBLE);
					holder.btnDown.setDefault(R.drawable.list_down_btn_selector);
					break;
				case Update:
					holder.btnUpdate.setVisibility(View.VISIBLE);
					holder.btnDown.setVisibility(View.GONE);
					break;
			}
		}

		/**
		 * Linear search that returns the first paper with this id, or null when none matches.
		 */
		private PaperInfo getPaperInfoById(String paperId) {
			for (PaperInfo paper : mPaperList) {
				if (paper.getPaperId().equals(paperId)) {
					return paper;
				}
			}
			return null;
		}

		/**
		 * Returns the index of the first paper with this id, or -1; the listener uses -1 to ignore
		 * other screens' papers.
		 */
		private int getPosition(String paperId) {
			int count = mPaperList.size();
			for (int i = 0; i < count; i++) {
				PaperInfo paper = mPaperList.get(i);
				if (paper.getPaperId().equals(paperId)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Sends the event to mDownloadHandler, so views are touched on the looper of the thread
		 * that built the adapter, not on the callback's thread.
		 */
		private void sendUpdateMsg(int action, String paperId, int progress, String toast) {
			Message msg = mDownloadHandler.obtainMessage(action);
			Bundle b = new Bundle();
			b.putString(KEY_ID, paperId);
			b.putInt(KEY_PROGRESS, progress);
			b.putString(KEY_TOAST, toast);
			msg.setData(b);
			mDownloadHandler.sendMessage(msg);
		}

		/**
		 * Created with no Looper argument, so it binds to the thread that constructs the adapter.
		 */
		private Handler mDownloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				String id = b.getString(KEY_ID);
				String toast = b.getString(KEY_TOAST);
				int progress = b.getInt(KEY_PROGRESS);
				// Failure messages come without text, so one is built from the paper's add-name
				// and version.
				if (toast == null && msg.what == 9) {
					PaperInfo paper = getPaperInfoById(id);
					toast = paper.getAddName() + paper.getVersion() + "下载失败";
				}
				// Codes 6 to 9 all show the toast when present, then refresh the row from the
				// manager's current state rather than from the passed progress.
				switch (msg.what) {
					case 6:
					case 7:
					case 8:
					case 9:
						if (toast != null) {
							CustomToast.showToast(PaperListActivity.this, toast, 1000);
						}
						updateListItem(id, progress);
						break;
				}
			}

		};

		/**
		 * Each callback first checks that the paper is in this list, so downloads started
		 * elsewhere do not reach this screen's rows.
		 */
		private OnZipDownloadListener downListener = new OnZipDownloadListener() {

			@Override
			public void onUnZipFailed(String paperId) {
				if (getPosition(paperId) >= 0) {
					// Unzip and download failures share code 9 and the same -1 progress.
					sendUpdateMsg(9, paperId, -1, null);
				}
			}

			@Override
			public void onUnZipComplete(String paperId) {
				if (getPosition(paperId) >= 0) {
					sendUpdateMsg(8, paperId, 101, "下载成功");
				}
			}

			@Override
			public void onDownloadStart(String paperId) {
				if (getPosition(paperId) >= 0) {
					sendUpdateMsg(6, paperId, 0, null);
				}
			}

			@Override
			public void onDownloadProgress(String paperId, int progress) {
				if (getPosition(paperId) >= 0) {
					sendUpdateMsg(7, paperId, progress, null);
				}
			}

			@Override
			public void onDownloadFailed(String paperId) {
				if (getPosition(paperId) >= 0) {
					sendUpdateMsg(9, paperId, -1, null);
				}
			}

			@Override
			public void onDownloadCancel(String taskId) {
			}

			@Override
			public void onDownloadComplete(String paperId) {

			}
		};

		/**
		 * The tag is the PaperInfo set in setViewContext. A state record is created if absent, and
		 * a download starts only when its progress is -1.
		 */
		@Override
		public void onClick(View view) {
			final PaperInfo paper = (PaperInfo) view.getTag();
			ZipDownloadInfo state = mPaperZipDownloadManager.getPaperDownState(paper.getPaperId());
			if (state == null) {
				state = mPaperZipDownloadManager.addPaperDownState(paper);
			}
			if (state != null && state.progress == -1) {
				// The warning shows only when the user preference is on (default true), a network
				// exists but is not Wi-Fi, and the app-level alert flag is still set.
				if (PreferencesUtil.getBoolean("alert_in_unwifi", true)
						&& NetworkUtils.haveInternet(PaperListActivity.this)
						&& !NetworkUtils.isWiFiActive(PaperListActivity.this)
						&& AppInfo.isNeedShowWifiAlertDialog()) {
					MessageBox.showInfoWithCheckBox(PaperListActivity.this, "现在不是wifi环境，下载会花你一点流量…",
							"本次启动后不再提醒", "先算了吧", "继续下载",
							new MessageBoxHandler() {
								@Override
								public void commandHandler(boolean isChecked) {
									// Ticking the box clears the app-level flag, so later clicks
									// skip this dialog for as long as the flag stays false.
									if (isChecked) {
										AppInfo.setShowWifiAlertDialog(false);
									}
								}
							},
							new MessageBoxHandler() {
								@Override
								public void commandHandler(boolean isChecked) {
									if (isChecked) {
										AppInfo.setShowWifiAlertDialog(false);
									}
									// Registers this adapter's listener again just before
									// starting, so this list receives the progress callbacks.
									mPaperZipDownloadManager.setDownListener(downListener);
									mPaperZipDownloadManager.startDownLoad(paper.getPaperPath(), paper.getPaperId());
									savePaperInfo(paper);
								}
							});
				} else {
					mPaperZipDownloadManager.setDownListener(downListener);
					mPaperZipDownloadManager.startDownLoad(paper.getPaperPath(), paper.getPaperId());
					savePaperInfo(paper);
				}
			}
		}

		/**
		 * Stores the paper in the user paper table only if it is not already there, so repeated
		 * downloads add no duplicate rows.
		 */
		private void savePaperInfo(PaperInfo paper) {
			UserPaperManager mgr = (UserPaperManager) ((DBManager) AppEngine
					.getInstance().getManager(
							(byte) 2)).getTableManager("userpapertable");
			if (!mgr.paperIsExist(paper.getPaperId())) {
				mgr.savePaperInfo(paper);
			}
		}
	}

	/**
	 * Caches one row's views; it is stored as the row's tag and read back in getView, onItemClick
	 * and updateListItem.
	 */
	private class ViewHolder {
		TextView txtGradeInfo;
		TextView txtIssueInfo;

		RoundProgressBar btnDown;
		TextView btnUpdate;
		LinearLayout layoutDown;
		TextView label;
	}

	/**
	 * Message 0 carries the CollectionPaperInfo chosen in CollectionAddActivity. The list is
	 * emptied and shown with the spinner, and that collection's branch is fetched. Returning false
	 * lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0: {
				String branchId = ((CollectionPaperInfo) msg.obj).mBranchOfficeId;
				mPaperList.clear();
				if (mListAdapter == null) {
					mListAdapter = new ListAdapter();
					mListView.setAdapter(mListAdapter);
				} else {
					mListAdapter.notifyDataSetChanged();
				}
				emptyLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				showLodingView();
				getPaperList(branchId, ACTION_NAME_GET_ALL_PAPER);
				break;
			}

			default:
				break;
		}
		return false;
	}
}
