/*
 * Shows a list of reading exercises loaded from the network, falls back to a local cache when the
 * load fails, and lets the user open an exercise or view their saved read scores. onCreate builds
 * the views first and then starts the load. Both network callbacks replace mDatas and notify the
 * adapter, which reads mDatas on every call. Tapping a row opens HotTopicActivity and raises that
 * row's exercise count, both on screen and through a request. A score message in onHandleMessage
 * is matched to a list entry by resource id and stored in the read score table under the current
 * user.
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
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.ReadScoreTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.component.LoginPromptDialog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class ReadListActivity extends BaseActivity {
	
	/**
	 * Replaced as a whole by loadData's callbacks rather than filled in place. The adapter always
	 * reads this field, so every replacement must be followed by notifyDataSetChanged.
	 */
	private List<ReadListInfo> mDatas = new ArrayList<ReadListInfo>();
	private Button mineBtn;
	private ListView mListView;
	private View mLoadingView;
	private AnimationDrawable loadingCircle;
	
	/**
	 * Positions double as item ids, so an id refers to a different entry once mDatas is replaced.
	 */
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
			// A recycled row already carries its Holder as its tag, so the id lookups run only
			// when a row is first inflated.
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(ReadListActivity.this).inflate(R.layout.read_list_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.level = (TextView)convertView.findViewById(R.id.level);
				holder.count = (TextView)convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			}
			else{
				holder = (Holder)convertView.getTag();
			}
			holder.title.setText(mDatas.get(position).getResourceInfo().mResName);
			// The stored count string is shown with a unit character appended, e.g. "12" is shown
			// as "12人".
			holder.count.setText(mDatas.get(position).getExerciseCount()+"人");
			holder.level.setText(ReadListInfo.getLevelName(mDatas.get(position).getLevel()));
			return convertView;
		}
	};
	
	/**
	 * Caches the three text views of one row so getView can refill them without searching the
	 * layout again.
	 */
	class Holder{
		TextView title;
		TextView level;
		TextView count;
	}
	
	@Override
	public byte activityId() {
		return 36;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_readlist);
		initUI();
		loadData();
	}

	private void initUI(){
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("朗读评测");
		
		mineBtn = (Button)findViewById(R.id.mine);
		
		ImageView mGoBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		mGoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mineBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Only a user with a non-empty id can open the record list; anyone else gets the
				// login prompt instead.
				if(!StringUtils.isEmpty(UserInfo.getInstance().getUserId())){
					gotoRecordList();
				}
				else{
					LoginPromptDialog.showLoginDialog(ReadListActivity.this);
				}
			}
			
		});
		
		mLoadingView = findViewById(R.id.loading_view);
		
		mListView = (ListView)findViewById(R.id.read_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen is started before the count upload, and both use the entry at
				// this position of the list as currently shown.
				gotoHotTopic(mDatas.get(position));
				uploadExerciseTime(position);
			}
		});
	}
	
	private void loadData(){
		
		// The spinner is set up here because both callbacks call dismissLoading, which stops the
		// animation that showLoading assigns.
		showLoading();
		NetworkManager networkMgr = (NetworkManager) AppEngine.getInstance().getManager((byte) 1);
		networkMgr.getHottopicList(new ResponseHandler.commonListHandler() {
			@Override
			public void onSuccess(List holder) {
				// An empty reply leaves the list, the adapter and the cache untouched; only the
				// spinner is hidden.
				if(holder.size() != 0){
					// The list is sorted before it is cached, so the cache keeps the sorted order.
					mDatas = HottopicListSortImpl.sortByName(holder);
					mAdapter.notifyDataSetChanged();
					HottopicListCacher.cache(mDatas);
				}
				dismissLoading();
			}
			@Override
			public void onFailed(String errorInfo) {
				// On failure the cached list replaces mDatas. An empty cache shows a short toast,
				// and any other cache is drawn.
				mDatas = HottopicListCacher.cache2Info();
				dismissLoading();
				if(mDatas.size() == 0){
					CustomToast.showToast(ReadListActivity.this, "加载失败", 1000);
				}
				else{
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * 上传练习数
	 * @param position
	 */
	private void uploadExerciseTime(int position){
		// Example: a stored count of "7" becomes "8" and the row redraws at once. The request then
		// carries this entry's resource id as its id parameter.
		if(mDatas.get(position) != null){
			// The count must be a decimal integer string, or Integer.parseInt throws. The display
			// is updated before the request is sent, and the reply is not read, so the shown
			// count does not depend on the server.
			mDatas.get(position).setExerciseCount(String.valueOf(Integer.parseInt(mDatas.get(position).getExerciseCount()) + 1));
			mAdapter.notifyDataSetChanged();
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://api.example/Weekly/index.php?c=HotTopicController&a=addExaminationCount&id="+ mDatas.get(position).getResourceInfo().mResId;
			client.get(url, new AsyncHttpResponseHandler());
		}
	}
	
	private void gotoHotTopic(ReadListInfo info){
		Intent intent = new Intent(this, HotTopicActivity.class);
		Bundle bundle = new Bundle();
		// This screen passes from-where 1 with the serialized resource info, while
		// ReadRecordListActivity passes 2 with a whole record.
		intent.putExtra("bundle_from_where", 1);
		bundle.putSerializable("bundle_resource_info", info.getResourceInfo());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void gotoRecordList(){
		Intent intent = new Intent(this, ReadRecordListActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		/**
		 * 读评成绩
		 */
		case -4: {
			
			// The message carries the score object in obj and the sound and resource ids in its
			// data bundle. The resource id selects the first list entry that matches.
			SEResultParserEn.ResultScore re = (SEResultParserEn.ResultScore) msg.obj;
			String soundId = msg.getData().getString("SOUNDID");
			String resId = msg.getData().getString("RESID");
			ReadListInfo readInfo = null;
			for(ReadListInfo tmp : mDatas){
				if(resId.equals(tmp.getResourceInfo().mResId)){
					readInfo = tmp;
					break;
				}
			}
			// If no shown entry matches, the score is dropped and nothing is stored.
			if(readInfo != null){
				ReadRecordInfo info = new ReadRecordInfo();
				info.setResId(resId);
				info.setReadInfo(readInfo);
				info.setEvalResult(re);
				// TotalScore is scaled by 20 and truncated, e.g. 4.37 gives 87.4, which is stored
				// as 87.
				info.setScore((int) (re.TotalScore * 20.0));
				info.setSndId(soundId);
				
				// The record is written under the current user id, the same key that
				// ReadRecordListActivity uses to read records back.
				ReadScoreTableManager mgr = (ReadScoreTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager("readScoreTable");
				mgr.insertExerciseInfo(UserInfo.getInstance().getUserId(), info);
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void showLoading(){
		mLoadingView = findViewById(R.id.loading_view);
		ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.circle);
		loadingCircle = (AnimationDrawable) loadingImage.getBackground();
		// Starting is posted to the view's queue so it runs after the view is attached; an
		// AnimationDrawable started during onCreate may stay on its first frame.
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

}
