/*
 * A three-step picker that walks the user through grade, then publisher, then district, fetching
 * each step's options over the network. It then asks the server to add a collection built from the
 * three chosen names. mCurrentClassifier holds the current step: nextChoice moves it forward, and
 * backChoice moves it back and redisplays the cached options of the earlier step. Tapping a row
 * records its name and advances at once, while the next button advances only when some row is
 * marked chosen. On a successful add, the returned paper is stored in the local userCollection
 * table and, if the caller passed a Messenger, sent back as MSG_COLLECTION_ADDED before the screen
 * closes.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.ClassifierInfo;
import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.UserCollectionTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class CollectionAddActivity extends BaseActivity {
	private TextView selectTitle;
	/**
	 * Read from the intent extra BUNDLE_ADDED_MESSENGER; null when the caller passed none, in
	 * which case the add result is not reported back.
	 */
	private Messenger messenger = null;
	/**
	 * The rows the adapter shows. Each step clears and refills this one list instead of replacing
	 * it, because the adapter reads this field directly.
	 */
	private List<ClassifierInfo> mClassifierInfo = new ArrayList<ClassifierInfo>();
	/**
	 * Caches the fetched grade options so backChoice can redisplay them without a new request;
	 * pressInfo does the same for publishers.
	 */
	private List<ClassifierInfo> gradeInfo = new ArrayList<ClassifierInfo>();
	private List<ClassifierInfo> districtInfo = new ArrayList<ClassifierInfo>();
	private List<ClassifierInfo> pressInfo = new ArrayList<ClassifierInfo>();
	private LoadingDialog mLoadingDialog;
	public ListView mClassifierView;
	public View mLoadingView;

	/**
	 * Step codes for mCurrentClassifier, visited in the order grade (1), publish (4), area (2);
	 * version (3) has no step on this screen.
	 */
	public static final int RESOURCE_CLASSIFIER_AREA = 2;
	public static final int RESOURCE_CLASSIFIER_VERSION = 3;
	public static final int RESOURCE_CLASSIFIER_GRADE = 1;
	public static final int RESOURCE_CLASSIFIER_PUBLISH = 4;
	public static final int MSG_COLLECTION_ADDED = 0;

	/**
	 * -1 means no step has started yet; a load failure also sets it back to -1.
	 */
	private int mCurrentClassifier = -1;

	public static final String BUNDLE_ADDED_MESSENGER = "bundle_added_messenger";

	/**
	 * The name picked at each step. Grade and press are sent with later classifier requests, so
	 * later option lists depend on earlier picks, and backChoice clears the pick of the step being
	 * left.
	 */
	private String mSelectedGrade = null;
	private String mSelectedPress = null;
	private String mSelectedDistrict = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectpop);
		messenger = getIntent().getParcelableExtra(BUNDLE_ADDED_MESSENGER);
		// initView starts the first fetch; mAdapter is a field initializer, so it already exists
		// here.
		initView();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Closes any add-in-progress dialog so it does not outlive the activity.
		dismissLoadingDialog();
		super.onDestroy();
	}

	private void initView() {
		showSelectView();
		nextChoice();
	}
	
	/**
	 * True if any row on the current step is marked chosen; false for an empty list.
	 */
	private boolean isSelected(){
		for(ClassifierInfo cInfo : mClassifierInfo){
			if(cInfo.isChosen){
				return true;
			}
		}
		return false;
	}

	/**
	 * From -1 it goes to grade, from grade to publish, and from publish to area, each time
	 * clearing the shown rows and starting that step's fetch. From area it submits the three picks
	 * instead. Example: with a grade picked at step 1, the title changes and getClassRes(4) loads
	 * publishers filtered by that grade.
	 */
	private void nextChoice() {
		switch (mCurrentClassifier) {
		case -1:
			selectTitle.setText("年级");
			// Clearing before the fetch leaves an empty list while loading, so rows from the
			// previous step cannot be tapped.
			mClassifierInfo.clear();
			mAdapter.notifyDataSetChanged();
			mCurrentClassifier = RESOURCE_CLASSIFIER_GRADE;
			getClassRes(mCurrentClassifier);
			break;
		case RESOURCE_CLASSIFIER_GRADE:
			selectTitle.setText("出版社");
			mClassifierInfo.clear();
			mAdapter.notifyDataSetChanged();
			mCurrentClassifier = RESOURCE_CLASSIFIER_PUBLISH;
			getClassRes(mCurrentClassifier);
			break;
		case RESOURCE_CLASSIFIER_PUBLISH:
			selectTitle.setText("地区");
			mClassifierInfo.clear();
			mAdapter.notifyDataSetChanged();
			mCurrentClassifier = RESOURCE_CLASSIFIER_AREA;
			getClassRes(mCurrentClassifier);
			break;
		case RESOURCE_CLASSIFIER_AREA:
			addCollection(mSelectedGrade,mSelectedPress,mSelectedDistrict);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Goes back one step and restores that step's cached list. The cached rows are the same
	 * objects that were tapped, so the earlier pick is still marked and the next button works
	 * without a new tap. Going back from grade closes the screen.
	 */
	private void backChoice() {
		switch (mCurrentClassifier) {
		case RESOURCE_CLASSIFIER_GRADE:
			mSelectedGrade = null;
			closeActivity();
			break;
		case RESOURCE_CLASSIFIER_PUBLISH:
			mSelectedPress = null;
			selectTitle.setText("年级");
			mCurrentClassifier = RESOURCE_CLASSIFIER_GRADE;
			mClassifierInfo.clear();
			mClassifierInfo.addAll(gradeInfo);
			mAdapter.notifyDataSetChanged();
			break;
		case RESOURCE_CLASSIFIER_AREA:
			mSelectedDistrict = null;
			selectTitle.setText("出版社");
			mCurrentClassifier = RESOURCE_CLASSIFIER_PUBLISH;
			mClassifierInfo.clear();
			mClassifierInfo.addAll(pressInfo);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moves the step to area before finishing, so a late publish-step success fails its
	 * mCurrentClassifier check and is ignored.
	 */
	private void closeActivity() {
		mCurrentClassifier = RESOURCE_CLASSIFIER_AREA;
		finish();
	}

	@Override
	public byte activityId() {
		return 0;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Wires the list and the back and next controls, resets the step to -1, and attaches a
	 * spinning loading footer that stays until the first list arrives.
	 */
	private void showSelectView() {
		mClassifierView = (ListView) findViewById(R.id.select_list);
		mClassifierView.setOnItemClickListener(classifierClickListener);

		ImageView backImg = (ImageView) findViewById(R.id.goback);
		TextView nextBtn = (TextView) findViewById(R.id.select_next);

		selectTitle = (TextView) findViewById(R.id.select_title);

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the loading footer if a fetch is still pending, so the restored cached
				// list shows no spinner.
				if (mClassifierView.getFooterViewsCount() > 0) {
					mClassifierView.removeFooterView(mLoadingView);
				}
				backChoice();
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no row marked, a toast is shown instead of advancing.
				if(!isSelected()){
					CustomToast.showToast(CollectionAddActivity.this, "亲，忘记选择了", 1000);
				}else{
					nextChoice();
				}
			}
		});
		mCurrentClassifier = -1;

		mLoadingView = LayoutInflater.from(CollectionAddActivity.this).inflate(R.layout.list_loading, null);

		final AnimationDrawable loadingCircle = (AnimationDrawable) ((ImageView) mLoadingView
				.findViewById(R.id.circle)).getBackground();
		// The animation is started through post, so it runs after the view is attached to a
		// window.
		mLoadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingCircle.start();
			}
		});
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		mClassifierView.addFooterView(mLoadingView, null, false);
		mClassifierView.setAdapter(mAdapter);

	}

	/**
	 * Each row shows the entry's name plus a check mark that is visible only when isChosen; row
	 * views are recycled through ClassifierViewHolder tags.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassifierViewHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(CollectionAddActivity.this).inflate(R.layout.classifierlist_item, null);
				holder = new ClassifierViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.choose_name);
				holder.choose = (ImageView) convertView.findViewById(R.id.ischoose);
				convertView.setTag(holder);
			} else {
				holder = (ClassifierViewHolder) convertView.getTag();
			}
			if (null != mClassifierInfo) {
				ClassifierInfo info = mClassifierInfo.get(position);
				holder.name.setText(info.cName);
				if (info.isChosen) {
					holder.choose.setVisibility(View.VISIBLE);
				} else {
					holder.choose.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			if (null != mClassifierInfo) {
				return mClassifierInfo.get(position);
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			return null == mClassifierInfo ? 0 : mClassifierInfo.size();
		}
	};

	private class ClassifierViewHolder {
		public TextView name;
		public ImageView choose;
	}

	/**
	 * A tap stores the row's name as the current step's pick, marks only that row, and advances at
	 * once through nextChoice, so a tap on the area step submits the collection.
	 */
	private AdapterView.OnItemClickListener classifierClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (mCurrentClassifier) {
			case RESOURCE_CLASSIFIER_GRADE:
				if (mClassifierInfo.get(position) != null) {
					mSelectedGrade = mClassifierInfo.get(position).cName;
				}
				break;
			case RESOURCE_CLASSIFIER_PUBLISH:
				if (mClassifierInfo.get(position) != null) {
					mSelectedPress = mClassifierInfo.get(position).cName;
				}
				break;
			case RESOURCE_CLASSIFIER_AREA:
				if (mClassifierInfo.get(position) != null) {
					mSelectedDistrict = mClassifierInfo.get(position).cName;
				}
				break;
			default:
				break;
			}
			// Clears every flag first, so at most one row per step is marked.
			for (ClassifierInfo info : mClassifierInfo) {
				info.isChosen = false;
			}
			mClassifierInfo.get(position).isChosen = true;
			mAdapter.notifyDataSetChanged();

			nextChoice();

		}
	};
	
	/**
	 * Sends the current user's id and the three picked names; a loading dialog covers the request,
	 * and the screen closes on both success and failure.
	 */
	private void addCollection(String grade,String press,String district){
		showLoadingDialog();
		NetworkManager nm = (NetworkManager) AppEngine.getInstance().getManager((byte) 1);
		nm.addCollection(UserInfo.getInstance().getUserId(), grade, press, district,
				new ResponseHandler.addCollectionResponseHandler() {
				
					@Override
					public void onSuccess(CollectionPaperInfo info) {
						if (null != info) {
							UserCollectionTableManager tableManager = (UserCollectionTableManager) (((DBManager) (AppEngine
									.getInstance().getManager((byte) 2))).getTableManager("userCollection"));
							// The insert result chooses the toast: true shows the
							// change-collection message, false the collect-success one.
							boolean exist = tableManager.insertPaper(UserInfo.getInstance().getUserId(), info);

							// The message is built only when a Messenger was passed. A
							// RemoteException is only logged, so the toast and close still run
							// when the receiver is gone.
							if (null != messenger) {
								Message msg = new Message();
								msg.what = MSG_COLLECTION_ADDED;
								msg.obj = info;
								try {
									messenger.send(msg);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							CustomToast.showToast(CollectionAddActivity.this, exist ? R.string.change_collection_success
									: R.string.collect_success, 1000);
						}
						// Also reached when info is null: nothing is stored, sent or toasted, but
						// the screen still closes.
						dismissLoadingDialog();
						closeActivity();
					}

					@Override
					public void onFailed(String msg) {
						dismissLoadingDialog();
						CustomToast.showToast(CollectionAddActivity.this, msg, 1000);
						closeActivity();
					}
				});
	}
	
	/**
	 * Requests option lists filtered by the grade and press picked so far. Each kind of list has
	 * its own success callback, and each applies the list only when it matches the requested type.
	 * Area and publish also require that step to still be current, so a reply that arrives after
	 * the user went back is dropped.
	 */
	private void getClassRes(final int type) {
		// Re-adds the loading footer for the later steps; the grade step keeps the footer added by
		// showSelectView. This screen adds no header views, so only the step test decides here.
		if (mClassifierView.getHeaderViewsCount() == 0 && mCurrentClassifier != RESOURCE_CLASSIFIER_GRADE) {
			mClassifierView.addFooterView(mLoadingView, null, false);
		}

		NetworkManager nm = (NetworkManager) AppEngine.getInstance().getManager((byte) 1);
		// The version argument is null; with no version step, both version callbacks do nothing.
		nm.getResClassifier(mSelectedGrade, null, mSelectedPress, new ResponseHandler.resClassifierResponseHandler() {
			@Override
			public void onAreaSuccess(List<ClassifierInfo> list) {
				if (type == RESOURCE_CLASSIFIER_AREA && mCurrentClassifier == type) {
					districtInfo.clear();
					districtInfo.addAll(list);
					mClassifierInfo.clear();
					mClassifierInfo.addAll(list);
					mClassifierView.removeFooterView(mLoadingView);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGradeSuccess(List<ClassifierInfo> list) {
				// Unlike area and publish, the grade reply is not checked against the current
				// step.
				if (type == RESOURCE_CLASSIFIER_GRADE) {
					gradeInfo.clear();
					gradeInfo.addAll(list);
					mClassifierInfo.clear();
					mClassifierInfo.addAll(list);
					mClassifierView.removeFooterView(mLoadingView);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPublishSuccess(List<ClassifierInfo> list) {
				if (type == RESOURCE_CLASSIFIER_PUBLISH && mCurrentClassifier == type) {
					pressInfo.clear();
					pressInfo.addAll(list);
					mClassifierInfo.clear();
					mClassifierInfo.addAll(list);
					mClassifierView.removeFooterView(mLoadingView);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onVersionSuccess(List<ClassifierInfo> list) {
			}

			@Override
			public void onAreaFailed() {
				// A failure for the requested step resets the step to -1, shows a load-failed
				// toast and closes the screen.
				if (type == RESOURCE_CLASSIFIER_AREA) {
					mClassifierInfo.clear();
					mCurrentClassifier = -1;
					mClassifierView.removeFooterView(mLoadingView);
					mAdapter.notifyDataSetChanged();
					CustomToast.showToast(CollectionAddActivity.this, "加载失败，没有获取到资源信息", 1000);
					closeActivity();
				}
			}

			@Override
			public void onGradeFailed() {
				if (type == RESOURCE_CLASSIFIER_GRADE) {
					mClassifierInfo.clear();
					mCurrentClassifier = -1;
					mClassifierView.removeFooterView(mLoadingView);
					mAdapter.notifyDataSetChanged();
					CustomToast.showToast(CollectionAddActivity.this, "加载失败，没有获取到资源信息", 1000);
					closeActivity();
				}
			}

			@Override
			public void onVersionFailed() {

			}

			@Override
			public void onPublishFailed() {
				if (type == RESOURCE_CLASSIFIER_PUBLISH) {
					mClassifierInfo.clear();
					mCurrentClassifier = -1;
					mClassifierView.removeFooterView(mLoadingView);
					CustomToast.showToast(CollectionAddActivity.this, "加载失败，没有获取到资源信息", 1000);
					closeActivity();
				}
			}

			// This failure closes the screen no matter which step made the request.
			@Override
			public void onFailed(String errorDescription) {
				mClassifierInfo.clear();
				CustomToast.showToast(CollectionAddActivity.this, "加载失败，没有获取到资源信息", 1000);
				mCurrentClassifier = -1;
				closeActivity();
			}
		});
	}

	/**
	 * Replaces any open dialog with a new one so only one is shown at a time.
	 */
	private void showLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismissDialog();
			mLoadingDialog = null;
		}
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.showDialog("添加中...");
	}

	private void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismissDialog();
			mLoadingDialog = null;
		}
	}

}
