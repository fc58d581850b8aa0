/*
 * Shows the exam papers of one branch, passed in through the intent as a serialized
 * SimExamBranchInfo. It downloads the branch's resource records and groups them by paper ID into
 * SimExamPaperInfo rows, then sorts them by name and caches them. If the download fails, it falls
 * back to the cached list for that branch. Tapping a row opens a dialog of that paper's resources,
 * and picking one starts SimExamEntranceActivity with a Messenger tied to exerciseHandler. That
 * activity can send a resource back, which is then recorded in the download table. The adapter,
 * the row click listener and exerciseHandler all read the shared mDatas list.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.db.SimExamDownloadTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.simexam.model.ExamListSortImpl;
import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamAreaInfo;
import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamAreaInfo.SimExamPaperInfo;
import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamListCacher;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.component.ResourceSelectDialog;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SimExamListActivity extends BaseActivity {

	/**
	 * Keeps the name TextView with each row view, so that getView can skip findViewById when a row
	 * is recycled.
	 */
	class Holder {
		TextView examNameView;
	}

	/**
	 * Intent extra key under which callers pass the SimExamBranchInfo that onCreate reads.
	 */
	public static final String BUNDLE_BRANCH_INFO = "bundle_branch_info";
	
	private ListView mListView;
	
	private SimExamAreaInfo.SimExamBranchInfo mBranchInfo;
	
	/**
	 * Rows shown in the list. The adapter reads it, row clicks index it by position, and
	 * exerciseHandler searches it. loadData replaces it with the sorted result or with the cached
	 * list.
	 */
	private List<SimExamAreaInfo.SimExamPaperInfo> mDatas = new ArrayList<SimExamAreaInfo.SimExamPaperInfo>();

	private View mLoadingView;
	
	private LinearLayout mEmptyLayout;
	
	/**
	 * True while a resource dialog is showing, so that row clicks made during that time open no
	 * second dialog.
	 */
	private boolean dialogClickLock = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_list);
		mBranchInfo = (SimExamAreaInfo.SimExamBranchInfo) getIntent().getSerializableExtra(BUNDLE_BRANCH_INFO);
		// Without branch info neither the UI setup nor the load runs, and the bare layout stays on
		// screen.
		if (mBranchInfo != null) {
			initUI();
			loadData();
		}
	}
	
	private void initUI() {

		String title = "";
		if (!StringUtils.isEmpty(mBranchInfo.examBranchName)) {
			// Asterisks in the branch name become spaces in the title.
			title = mBranchInfo.examBranchName.replaceAll("\\*", " ");
		}
		((TextView)findViewById(R.id.title)).setText(title);
		((ImageView) findViewById(R.id.imageViewGoBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 finish();
					}
				});
		
		mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		
		mLoadingView = findViewById(R.id.loading_view);
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!dialogClickLock) {
					// The click position indexes mDatas directly, so the list and the adapter must
					// stay in step.
					showSelectDialog(mDatas.get(position).examResourceList);
				}
			}
		});
	}

	private void loadData() {
		
		showLoading();
		
		NetworkManager mgr = (NetworkManager) AppEngine.getInstance()
				.getManager((byte) 1);
		
		mgr.getBranchSimExamList(mBranchInfo.examBranchID, 
				new ResponseHandler.commonListHandler() {
			
			@Override
			public void onSuccess(List list) {
				// Groups the flat resource list by paper: a resource whose mPaperId matches an
				// existing row is appended to it, otherwise a new row is created, named by its
				// mPaperVersion. For example, resources with paper IDs A, A, B give two rows, A
				// holding two resources and B holding one. Rows already in mDatas before this call
				// count as matches too.
				for (Object object : list) {
					if (object instanceof SimexamResourceInfo) {
						boolean examPaperExisted = false;
						SimexamResourceInfo examInfo = (SimexamResourceInfo) object;
						// The loop does not stop at the first match, so every row with that ID
						// receives the resource.
						for (SimExamPaperInfo tmp : mDatas) {
							if (tmp.examID.equals(examInfo.mPaperId)) {
								examPaperExisted = true;
								tmp.examResourceList.add(examInfo);
							}
						}
						if (!examPaperExisted) {
							SimExamPaperInfo paperInfo = new SimExamPaperInfo();
							paperInfo.examID = examInfo.mPaperId;
							paperInfo.examName = examInfo.mPaperVersion;
							paperInfo.branchInfo = mBranchInfo;
							paperInfo.examResourceList.add(examInfo);
							mDatas.add(paperInfo);
						}
					}
				}
				
				// The list is sorted and cached under the branch ID before the refresh, so a later
				// offline open gets the same order.
				mDatas = ExamListSortImpl.sortByName(mDatas);
				SimExamListCacher.cacheExamList(mDatas, mBranchInfo.examBranchID);
				mAdapter.notifyDataSetChanged();
				dismissLoading();
			}
			
			@Override
			public void onFailed(String msg) {
				// The cached list replaces whatever was loaded. A missing or empty cache file
				// yields an empty list and the toast.
				mDatas = SimExamListCacher.getExamList(mBranchInfo.examBranchID);
				if (mDatas.size() == 0) {
					CustomToast.showToast(SimExamListActivity.this, "加载失败", 1000);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				dismissLoading();
			}
		});
	}
	
	/**
	 * 显示资源选择对话框
	 */
	private void showSelectDialog(List<SimexamResourceInfo> list) {
		// An empty resource list leaves nothing to pick, so a toast is shown and no dialog opens.
		if (list.size() == 0) {
			CustomToast.showToast(this, "资源未上架，过几天再试吧~", 1000);
			return;
		}
		
		List<BaseResourceInfo> _list = new ArrayList<BaseResourceInfo>();
		List<BaseResourceInfo> rpr = new ArrayList<BaseResourceInfo>();
		List<BaseResourceInfo> rsp = new ArrayList<BaseResourceInfo>();
		List<BaseResourceInfo> rtp = new ArrayList<BaseResourceInfo>();
		List<BaseResourceInfo> compose = new ArrayList<BaseResourceInfo>();
		
		for (SimexamResourceInfo o : list) {
			// Buckets the resources by mokaoType so the dialog lists type 2001, then 2002, then
			// 2003, then 2000. Any other type is left out. For example, types [2000, 2003, 2001]
			// appear as 2001, 2003, 2000.
			switch (o.mokaoType) {
			case 2001:
				rpr.add(o);
				break;
			case 2002:
				rsp.add(o);
				break;
			case 2003:
				rtp.add(o);
				break;
			case 2000:
				compose.add(o);
				break;
			default:
				break;
			}
		}
		
		_list.addAll(rpr); 
		_list.addAll(rsp);
		_list.addAll(rtp);
		_list.addAll(compose); 
		
		ResourceSelectDialog dialog = new ResourceSelectDialog(SimExamListActivity.this, _list);
		dialog.setItemClickListener(new ResourceSelectDialog.ResItemClickListener() {
			
			@Override
			public void onItemClick(BaseResourceInfo info) {
				
				Intent intent = new Intent(SimExamListActivity.this, SimExamEntranceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(SimExamEntranceActivity.BUNDLE_INFO, info);
				// The Messenger wraps exerciseHandler, so the entrance activity can post a
				// resource in msg.obj back to this screen.
				intent.putExtra(SimExamEntranceActivity.BUNDLE_DOWNLOADED_MESSENGER, new Messenger(exerciseHandler));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogClickLock = false;
			}
		});
		
		dialog.show();
		// Cleared again by the dismiss listener above.
		dialogClickLock = true;
	}
	
	/**
	 * Reads the mDatas field at call time, so a reassigned list is picked up after
	 * notifyDataSetChanged.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null; 
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SimExamListActivity.this).inflate(R.layout.simexam_list_item, null);
				holder.examNameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			holder.examNameView.setText(mDatas.get(position).examName);
			
			return convertView;
		}
	};
	
	/**
	 * Records a resource reported by the entrance activity. It finds the row with the same paper
	 * ID and builds a new paper record that copies that row's ID, name and branch but holds only
	 * this one resource, then inserts it into the simexamDownloadTable table manager. A message
	 * with a null obj, or whose paper is not in mDatas, is ignored.
	 */
	private Handler exerciseHandler = new Handler() {
		public void handleMessage(Message msg) {
			SimexamResourceInfo info = (SimexamResourceInfo) msg.obj;
			if (info != null) {
				
				SimExamPaperInfo examPaperInfo = null;
				
				for (SimExamPaperInfo tmp : mDatas) {
					if (tmp.examID.equals(info.mPaperId)) {
						examPaperInfo = tmp;
						break;
					}
				}
				
				if (examPaperInfo != null) {
					SimExamPaperInfo insertInfo = new SimExamPaperInfo();
					insertInfo.examID = examPaperInfo.examID;
					insertInfo.examName = examPaperInfo.examName;
					insertInfo.branchInfo = examPaperInfo.branchInfo;
					insertInfo.examResourceList.add(info);
					
					SimExamDownloadTableManager mgr = (SimExamDownloadTableManager) ((DBManager) AppEngine
							.getInstance().getManager((byte) 2)).getTableManager("simexamDownloadTable");
					
					
					mgr.insertExamInfo(insertInfo);
				}
			}
		};
	};
	
	/**
	 * Set by showLoading; dismissLoading uses it, so showLoading must run first.
	 */
	private AnimationDrawable loadingCircle;
	
	private void showLoading() {
		mLoadingView = findViewById(R.id.loading_view);
		loadingCircle = (AnimationDrawable) ((ImageView) mLoadingView.findViewById(R.id.circle))
				.getBackground();
		// The start is posted to run after the current message rather than called at once, so the
		// animation is started once the view has been laid out.
		mLoadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingCircle.start();
			}
		});
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	private void dismissLoading() {
		// Stops the animation and hides the view; called on both the success and the failure path.
		loadingCircle.stop();
		mLoadingView.setVisibility(View.GONE);
	}

	@Override
	public byte activityId() {
		return 49;
	}
}
