/*
 * Builds a four-tab rank screen: a row of tab images above a ViewPager of IntegralRankPage lists,
 * plus a header with the current user's name, head image and own rank. show or refashPage opens a
 * loading dialog and asks GetRankInforHelper for data. On success the JSON is parsed into
 * IntegralResultParse, every page is filled, the adapter is rebuilt and tab 0 is selected. On
 * failure the pages scroll back to the top and a toast appears. Taps on a tab and swipes between
 * pages both go through changeSelected, and onMessage either reloads everything or only updates
 * the user's details.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.integral.entity.MyPagerAdapter;
import com.iflytek.elpmobile.englishweekly.ui.LoginActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.englishweekly.ui.base.CircularImage;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.IntegralTipDialog;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.TimesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IntegralRankHead extends BaseContentPage implements View.OnClickListener,GetRankInforHelper.GetRankInforCallback{
	
	private Context mContext;
	
	private ViewPager mPager;
	private MyPagerAdapter mPagerAdapter;
	
	private LinearLayout mRankLayout;
	
	private LinearLayout loginLayout;
	
	private IntegralResultParse mParse;
	
	private ImageView tipImage;
	private CircularImage userHead;
	private TextView userName;
	private TextView userScore;
	private TextView userRank;
	private TextView rankType;
	
	// Tab titles: score, coin, days, record time
	private ImageView[] mTitles = new ImageView[4];
	// Selected-state images of the tab titles
	private ImageView[] mTitleSubs = new ImageView[4];
	
	private LoadingDialog mMyLoadingDialog = null;
	private GetRankInforHelper mGetInforHelper = null;
	private DisplayImageOptions mImageLoadOptions = null;
	
	private IntegralRankPage mScorePage = null;
	private IntegralRankPage mCoinPage = null;
	private IntegralRankPage mTimesPage = null;
	private IntegralRankPage mHourePage = null;
	
	/**
	 * Set when startGetData begins a load or when a load succeeds; cleared on failure and by each
	 * loading dialog's dismiss listener. show skips its dialog while the flag is true, and the
	 * login row responds to taps only while it is true.
	 */
	private boolean mGetDatasSucess = false;
	
	private List<View> mPageList = null;
	
	/**
	 * Read by the tip dialog in onClick; it starts as SCORE to match tab 0.
	 */
	private IntegralType mType = IntegralType.SCORE;
	
	public static final String MSG_TILLE = "\u6b63\u5728\u52a0\u8f7d\u2026";
	public static final String MSG_REFRESH = "\u6570\u636e\u5237\u65b0\u4e2d...";
	public static final String MSG_FAILED = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25";
	
	
	public IntegralRankHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mGetInforHelper = new GetRankInforHelper();
		// initView has to run before initPageView, because initPageView sets the adapter on the
		// mPager that initView looks up.
		initView();
		initImageLoadOptions();
		initPageView();
	}


	public IntegralRankHead(Context context) {
		this(context, null);
	}

	private void initImageLoadOptions() {
		mImageLoadOptions = ImageLoadUtil.getOptions(R.drawable.ic_circle_head_default);
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// The layout is inflated without a parent and then added with explicit MATCH_PARENT
		// params, because the XML root's layout params are dropped when no parent is given.
		View Child = LayoutInflater.from(mContext).inflate(R.layout.integral_rank_main, null);
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(Child, chilidLp);
		
		mTitles[0] = (ImageView)findViewById(R.id.score);
		mTitleSubs[0] = (ImageView)findViewById(R.id.score_sub);
		
		mTitles[1] = (ImageView)findViewById(R.id.coin);
		mTitleSubs[1] = (ImageView)findViewById(R.id.coin_sub);
		
		mTitles[2] = (ImageView)findViewById(R.id.times);
		mTitleSubs[2] = (ImageView)findViewById(R.id.times_sub);

		mTitles[3] = (ImageView)findViewById(R.id.hours);
		mTitleSubs[3] = (ImageView)findViewById(R.id.hours_sub);
		
		// Each tab title carries its index as tag
		int tag = 0;
		// onClick's last branch reads this tag to choose the page, so the array index, the tag and
		// the pager position must stay in step.
		for(ImageView tv : mTitles){
			tv.setTag(tag++);
			tv.setOnClickListener(this);
		}
		
		mPager = (ViewPager)findViewById(R.id.vPager);
		
		userHead = (CircularImage)findViewById(R.id.user_head_portrait);
		userName = (TextView)findViewById(R.id.user_name);
		userScore = (TextView)findViewById(R.id.my_score);
		rankType = (TextView)findViewById(R.id.rank_title);
		userRank = (TextView)findViewById(R.id.my_rank);
		tipImage = (ImageView)findViewById(R.id.tip_image);
		mRankLayout = (LinearLayout)findViewById(R.id.my_rank_layout);
		loginLayout = (LinearLayout)findViewById(R.id.user_login_layout);
		
		tipImage.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		
		// The rank row is visible only when a user id exists; otherwise the name view shows fixed
		// prompt text in its place.
		mRankLayout.setVisibility(View.VISIBLE);
		if(!StringUtils.isEmpty(UserInfo.getInstance().getUserId())){
			if(!StringUtils.isEmpty(UserInfo.getInstance().getUserHead())){
				ImageLoader.getInstance().displayImage(UserInfo.getInstance().getUserHead(), userHead);
			}
			userName.setText(UserInfo.getInstance().getUserName());
		}else{
			mRankLayout.setVisibility(View.GONE);
			userName.setText("\u767b\u5f55");
		}
	}

	/**
	 * Shows the current user's own rank for the selected tab.
	 * @param select    index of the selected tab
	 */
	private void showMyRank(int select){
		if(StringUtils.isEmpty(UserInfo.getInstance().getUserId())){
			mRankLayout.setVisibility(View.GONE);
			userName.setText("\u767b\u5f55");
			
		}else{
			
			// Before the first successful load there is no parsed data, so the row keeps whatever
			// text it already shows.
			if(mParse == null){ return;}
			
			RankInfor myRankInfor;
			switch(select){
			
				case 0:
					// Only the score and coin tabs show the tip icon. A null rank entry leaves the
					// previous rank and score text in place.
					tipImage.setVisibility(View.VISIBLE);
					myRankInfor = mParse.getMyScoreRankInfo();
					rankType.setText(IntegralConstants.CREDITS_TYPE);
					if(myRankInfor != null){
						userRank.setText(myRankInfor.getRank());
						userScore.setText(myRankInfor.getRankScore());
					}
					break;
					
				case 1:
					tipImage.setVisibility(View.VISIBLE);
					myRankInfor = mParse.getMyCoinRankInfo();
					rankType.setText(IntegralConstants.GOLD_TYPE);
					if(myRankInfor != null){
						userRank.setText(myRankInfor.getRank());
						userScore.setText(myRankInfor.getRankScore());
					}
					break;
				case 2:
					tipImage.setVisibility(View.GONE);
					myRankInfor = mParse.getMyTimesRankInfo();
					rankType.setText("\u5929");
					if(myRankInfor != null){
						userRank.setText(myRankInfor.getRank());
						userScore.setText(myRankInfor.getRankScore());
					}
					break;
					
				case 3:
					tipImage.setVisibility(View.GONE);
					myRankInfor = mParse.getMyHouresRankInfo();
					rankType.setText("");
					// A score that fails to parse becomes 0. For example, "90" becomes 90,000 ms
					// before timeToHString formats it.
					if(myRankInfor != null){
						userRank.setText(myRankInfor.getRank());
						// The score is given in seconds
						userScore.setText(TimesUtils.timeToHString(StringUtils.parseLong(myRankInfor.getRankScore(), 0) * 1000));
					}
					break;
				default:
					break;
			}
		}
		
	}
	/**
	 * Creates the empty rank pages and attaches them to the pager.
	 */
	private void initPageView(){
		
		// The pages start empty; initListView later fills these same four instances through
		// setDatas.
		mScorePage = new IntegralRankPage(mContext , IntegralType.SCORE);
		mCoinPage = new IntegralRankPage(mContext,  IntegralType.COIN);
		mTimesPage = new IntegralRankPage(mContext,  IntegralType.TIMES);
		mHourePage = new IntegralRankPage(mContext, IntegralType.HOUR);
		
		mPageList = new ArrayList<View>();
		mPageList.add(mScorePage);
		mPageList.add(mCoinPage);
		mPageList.add(mTimesPage);
		mPageList.add(mHourePage);
		
		mPagerAdapter = new MyPagerAdapter();
		mPagerAdapter.setList(mPageList);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}
	
	public void show(){
		
		
		// The loading dialog is attached to the current activity that the app engine reports, not
		// to mContext.
		BaseActivity act = ((ActivityManager) AppEngine.getInstance().getManager((byte) 0)).currentActivity();
		
		// A new dialog opens only while the flag is false; the request below runs in either case.
		if(!mGetDatasSucess){
			mMyLoadingDialog = new LoadingDialog(act);
			mMyLoadingDialog.setListener(new LoadingDialog.DialogDismissListener() {
				
				@Override
				public void onDismiss() {
					mGetDatasSucess = false;
				}
			});
			mMyLoadingDialog.showDialog(MSG_TILLE, true);
		}
		
		// Registering the callback after the request starts still works, because the helper reads
		// it only when the asynchronous response arrives.
		mGetInforHelper.startGetRankInfor();
		mGetInforHelper.setCallback(this);
		
	}
	
	public void refashPage(){
		startGetData();
	}
	
	private void startGetData(){
		
		// Set before the request, so the login branch in onClick works while loading; the dialog's
		// dismiss listener clears it again.
		mGetDatasSucess = true;
		BaseActivity act = ((ActivityManager) AppEngine.getInstance().getManager((byte) 0)).currentActivity();
		mMyLoadingDialog = new LoadingDialog(act);
		mMyLoadingDialog.setListener(new LoadingDialog.DialogDismissListener() {
			
			@Override
			public void onDismiss() {
				mGetDatasSucess = false;
			}
		});
		mMyLoadingDialog.showDialog(MSG_TILLE, true);
		
		mGetInforHelper.startGetRankInfor();
		mGetInforHelper.setCallback(this);
		
	}
	
	/**
	 * Scrolls every rank page back to the top.
	 */
	private void resetAllStatus(){
		// Runs on load failure, so each page keeps its old data and only scrolls back to its first
		// row.
		if(mPageList != null){
			for(View v : mPageList){
				((IntegralRankPage) v).resetStatus();
				mPagerAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fills the rank pages with the parsed data and selects the first tab.
	 */
	private void initListView(){
		
		// A new list and adapter are built on each load, but they hold the same four page objects
		// from initPageView, in tab-index order.
		mPageList = new ArrayList<View>();
		
		if(mParse != null){
			mScorePage.setDatas(mParse.getScoreList(), IntegralType.SCORE, mImageLoadOptions);
			mCoinPage.setDatas(mParse.getCoinInList(), IntegralType.COIN, mImageLoadOptions);
			mTimesPage.setDatas(mParse.getTimesList(), IntegralType.TIMES, mImageLoadOptions);
			mHourePage.setDatas(mParse.getHouresList(), IntegralType.HOUR, mImageLoadOptions);
		}
		
		mPageList.add(mScorePage);
		mPageList.add(mCoinPage);
		mPageList.add(mTimesPage);
		mPageList.add(mHourePage);
		
		mPagerAdapter = new MyPagerAdapter();
		mPagerAdapter.setList(mPageList);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// changeSelected(0) ends by calling showMyRank(0), so the header row is filled from the
		// new parse result.
		changeSelected(0);
		showMyRank(0);
	}
	
	/**
	 * Highlights the selected tab and reports the view event.
	 * @param select
	 */
	private void changeSelected(int select){
		
		for(int i = 0; i < mTitles.length; i++){
			
			// The selected tab is reset and swapped only while its selected image is hidden.
			// Choosing the tab that is already selected leaves its list position alone, and the
			// analytics event and showMyRank still run.
			if(i == select && (mTitleSubs[i].getVisibility() != View.VISIBLE)){
				if(mPageList != null){
					((IntegralRankPage) mPageList.get(i)).resetStatus();
				}
				mTitles[i].setVisibility(View.GONE);
				mTitleSubs[i].setVisibility(View.VISIBLE);
				
			}else if( i != select ){
				mTitles[i].setVisibility(View.VISIBLE);
				mTitleSubs[i].setVisibility(View.GONE);
			}
		}
		
		// Maps the tab index to the type that the tip dialog uses and to an analytics event name.
		switch(select){
			case 0:
				mType = IntegralType.SCORE;
				StatService.onEvent(mContext, "watch_scores_rank", "default");
				break;
			case 1:
				mType = IntegralType.COIN;	
				StatService.onEvent(mContext, "watch_gold_rank", "default");
				break;
			case 2:
				mType = IntegralType.HOUR;
				StatService.onEvent(mContext, "watch_days_rank", "default");
				break;
			case 3:
				mType = IntegralType.TIMES;
				StatService.onEvent(mContext, "watch_recordtime_rank", "default");
				break;
			default:
				break;
		}
		showMyRank(select);
	}
	
	/**
	 * Updates the current user's name and head image on every rank page.
	 */
	private void refreshUserInfor(){
		if(mPageList != null){
			for(View v : mPageList){
				((IntegralRankPage) v).refreshUserInfor();
			}
			
			if(mPagerAdapter != null){
				mPagerAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// A tap calls changeSelected and then setCurrentItem, which can land here again. The
			// visibility check in changeSelected stops that second pass from resetting the list.
			changeSelected(arg0); 
		}
		
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tip_image){
			new IntegralTipDialog(mContext, mType).show();
		}else if(v.getId() == R.id.user_login_layout){
			// The login screen opens only when there is no user id and the flag is set; msg_key 5
			// is passed to LoginActivity as an extra.
			if(mGetDatasSucess && StringUtils.isEmpty(UserInfo.getInstance().getUserId())){
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				loginIntent.putExtra("msg_key", 5);
				mContext.startActivity(loginIntent);
			}
		}else{
			// Any other clicked view is a tab title, and its Integer tag is the page index to
			// show.
			changeSelected((Integer) v.getTag());
			mPager.setCurrentItem(((Integer) v.getTag()), true);
		}
		
	}


	@Override
	public void getRankInforOnSuccess() {
		// The helper stores the result before it calls back, so getResult holds this response.
		mParse = new IntegralResultParse((JSONObject) mGetInforHelper.getResult());
		initListView();
		mMyLoadingDialog.dismissDialog();
		// The flag is set after dismissDialog, so success leaves it true even if dismissing runs
		// the listener that clears it.
		mGetDatasSucess = true;
		
		// UserInfo is read again here, so a login or profile change made since construction
		// appears after the reload.
		if(!StringUtils.isEmpty(UserInfo.getInstance().getUserId())){
			if(!StringUtils.isEmpty(UserInfo.getInstance().getUserHead())){
				ImageLoader.getInstance().displayImage(UserInfo.getInstance().getUserHead(), userHead);
			}
			userName.setText(UserInfo.getInstance().getUserName());
			mRankLayout.setVisibility(View.VISIBLE);
		}else{
			mRankLayout.setVisibility(View.GONE);
			userName.setText("\u767b\u5f55");
		}
	}


	@Override
	public void getRankInforOnFailure() {
		resetAllStatus();
		mMyLoadingDialog.dismissDialog();
		mGetDatasSucess = false;
		CustomToast.showToast(mContext, MSG_FAILED, 500);
	}


	/**
	 * None of these lifecycle hooks does anything; reloads and user updates arrive through
	 * onMessage instead.
	 */
	@Override
	public void onRefresh() {
		
	}


	@Override
	public void onPause() {
		
	}


	@Override
	public void onResume() {
		
	}


	@Override
	public void onDestroy() {
		
	}


	@Override
	public void onMessage(Message msg) {
		// What 5 reloads all rank data from the network. What 3 only updates the current user's
		// entry on each page, with no request.
		switch (msg.what){
			case 5:
				refashPage();
				break;
			case 3:
				refreshUserInfor();	
				break;
			default:
				break;
		}
	}

	
}
