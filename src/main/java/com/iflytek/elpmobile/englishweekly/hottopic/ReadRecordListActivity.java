/*
 * Lists the current user's saved read-score records from the read score table and opens a chosen
 * record in HotTopicActivity. onCreate gets the table manager before initUI and loadData, because
 * both use it. The query runs on the calling thread, so the list is filled before onCreate
 * returns. With no records, the empty layout is shown and the clear button is hidden. A score
 * message updates the matching record, writes it back, and reloads the whole list from the table.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.ReadScoreTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;

import java.util.ArrayList;
import java.util.List;

public class ReadRecordListActivity extends BaseActivity {

	/**
	 * Assigned in onCreate before any listener or message can use it; the clear action, loadData
	 * and onHandleMessage all go through it.
	 */
	ReadScoreTableManager dbMgr;
	private List<ReadRecordInfo> mDatas = new ArrayList<ReadRecordInfo>();
	private Button clearBtn;
	private ListView mListView;
	private View mLoadingView;
	private LinearLayout mEmptyLayout;
	private AnimationDrawable loadingCircle;
	
	private BaseAdapter mAdapter = new BaseAdapter(){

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
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(ReadRecordListActivity.this).inflate(R.layout.read_record_list_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.level = (TextView)convertView.findViewById(R.id.level);
				holder.score = (TextView)convertView.findViewById(R.id.score);
				convertView.setTag(holder);
			}
			else{
				holder = (Holder)convertView.getTag();
			}
			// Each record must carry a ReadListInfo with resource info, since the title and level
			// come from it rather than from the record itself.
			holder.title.setText(mDatas.get(position).getReadInfo().getResourceInfo().mResName);
			holder.level.setText(ReadListInfo.getLevelName(mDatas.get(position).getReadInfo().getLevel()));
			
			int score = mDatas.get(position).getScore();
			holder.score.setText(String.valueOf(score));
			
			return convertView;
		}
	};
	
	class Holder{
		TextView title;
		TextView level;
		TextView score;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_readrecord_list);
		
		dbMgr = (ReadScoreTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager("readScoreTable");
		
		initUI();
		loadData();
	}

	private void initUI(){
		
		ImageView mGoBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		mGoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clearBtn = (Button)findViewById(R.id.clear);
		clearBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The passed handler deletes every record stored under the current user id and
				// then closes this screen instead of redrawing the list.
				MessageBox.showInfo(ReadRecordListActivity.this, "提示", "取消", "清空", "是否清空练习记录？", null, new MessageBox.MessageBoxHandler(){
					@Override
					public void commandHandler() {
						ReadRecordListActivity.this.dbMgr.deleteAllRecord(UserInfo.getInstance().getUserId());
						finish();
					}
				});
			}
			
		});
		
		mEmptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
		
		mLoadingView = findViewById(R.id.loading_view);
		
		mListView = (ListView)findViewById(R.id.read_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showScoreDetails(mDatas.get(position));
			}
		});
	}
	
	private void loadData(){
		showLoading();
		// The query result replaces mDatas. An empty result leaves the list blank, shows the empty
		// layout and hides the clear button, since there is nothing to delete.
		mDatas = dbMgr.queryAllRecordByUser(UserInfo.getInstance().getUserId());
		if(mDatas.size() > 0){
			mAdapter.notifyDataSetChanged();
		}
		else{
			mEmptyLayout.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.GONE);
		}
		dismissLoading();
	}
	
	private void showScoreDetails(ReadRecordInfo info){
		Intent intent = new Intent(this, HotTopicActivity.class);
		// Passes from-where 2 with the whole record as one serializable extra, unlike the
		// resource-info bundle that ReadListActivity sends.
		intent.putExtra("bundle_from_where", 2);
		intent.putExtra("bundle_record_info", info);
		startActivity(intent);
	}
	
	private void showLoading(){
		mLoadingView = findViewById(R.id.loading_view);
		ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.circle);
		loadingCircle = (AnimationDrawable) loadingImage.getBackground();
		// Posted so the animation starts after the view is attached, as in ReadListActivity.
		mLoadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingCircle.start();
			}
		});
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	private void dismissLoading(){
		// showLoading must have run first, since it is the only place loadingCircle is assigned.
		loadingCircle.stop();
		mLoadingView.setVisibility(View.GONE);
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		/**
		 * 读评成绩
		 */
		case -4: {
			
			// The new result, score and sound id overwrite the first record whose resource id
			// matches the message's, in place.
			SEResultParserEn.ResultScore re = (SEResultParserEn.ResultScore) msg.obj;
			String soundId = msg.getData().getString("SOUNDID");
			String resId = msg.getData().getString("RESID");
			ReadRecordInfo changedInfo = null;
			for(ReadRecordInfo info : mDatas){
				if(info.getResId().equals(resId)){
					info.setEvalResult(re);
					// Scaled and truncated as in ReadListActivity, e.g. a TotalScore of 4.5 gives
					// 90.
					info.setScore((int) (re.TotalScore * 20.0));
					info.setSndId(soundId);
					changedInfo = info;
					break;
				}
			}
			// With no match, nothing is written and the list stays as it was. Otherwise the table
			// is updated first and then reread in full, so the shown list follows the table's
			// content and order.
			if(changedInfo != null){
				mDatas.clear();
				dbMgr.insertExerciseInfo(UserInfo.getInstance().getUserId(), changedInfo);
				mDatas = dbMgr.queryAllRecordByUser(UserInfo.getInstance().getUserId());
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public byte activityId() {
		return 46;
	}

}
