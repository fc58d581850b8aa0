package com.iflytek.elpmobile.englishweekly.integral;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.integral.entity.IntegralBaseAdapter;
import com.iflytek.elpmobile.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * One tab's rank list: a full-size ListView whose adapter is rebuilt by every setDatas call.
 */
public class IntegralRankPage extends LinearLayout {
	
	private Context mContext;
	
	private ListView mListView;
	private IntegralBaseAdapter mMyBaseAdapter = null;
	
	private List<RankInfor> mDatasList = null;
	
	private DisplayImageOptions mImageLoadOptions = null;

	private IntegralType mType; 

	public IntegralRankPage(Context context , IntegralType type) {
		this(context ,null , type);
	}
	
	public IntegralRankPage(Context context, AttributeSet attrs, IntegralType type) {
		super(context, attrs);
		mContext = context;
		mType = type;
		initView();
	}

	/**
	 * Sets the rank data of this page and rebuilds its adapter.
	 * @param dataInfor  rank entries to show
	 * @param type  rank type of this page
	 * @param imageLoadOptions  options for loading head images
	 */
	public void setDatas(List<RankInfor> dataInfor, IntegralType type, DisplayImageOptions imageLoadOptions){
		
		// The type passed here replaces the one given to the constructor.
		mDatasList = dataInfor;
		mImageLoadOptions = imageLoadOptions;
		mType = type;
		initAdapter();
		
	}
	
	private void initView(){
		mListView = new ListView(mContext);
		mListView.setBackgroundResource(R.color.integral_rank_bg);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(android.R.color.transparent);
		mListView.setSelector(android.R.color.transparent);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		mListView.setFadingEdgeLength(0);
 		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(mListView, chilidLp);
		
	}
	
	/**
	 * Updates the current user's head image and name in the list.
	 */
	public void refreshUserInfor(){
		// Nothing to update before setDatas has run. Only the first entry matching the current
		// user id is updated.
		if(mDatasList == null){ return;}
		for(RankInfor item : mDatasList){
			if(StringUtils.isEqual(item.getUserId(), UserInfo.getInstance().getUserId())){
				item.setHeadUrl(UserInfo.getInstance().getUserHead());
				item.setName(UserInfo.getInstance().getUserName());
				mMyBaseAdapter.notifyDataSetChanged();
				break;
			}
		}
	} 
	
	public void refresh(List<RankInfor> dataInfor) {
		// Does nothing until setDatas has created an adapter.
		if(mMyBaseAdapter != null){
			mDatasList = dataInfor;
			mMyBaseAdapter.setList(mDatasList);
			mMyBaseAdapter.notifyDataSetChanged();
			resetStatus();
		}
	}
	
	private void initAdapter(){
		
		mMyBaseAdapter = new IntegralBaseAdapter(mType, mImageLoadOptions);  
		mMyBaseAdapter.setContext(mContext, R.layout.integral_rank_item2);
		mMyBaseAdapter.setList(mDatasList);
		mListView.setAdapter(mMyBaseAdapter);
		
	}
	
	public void resetStatus() {
		if (mListView != null) {
			// Jumps to the first row without animation.
			mListView.setSelection(0);
		}
	}
}
