/*
 * Runs an image carousel: the constructor asks the network manager for banner data, and the reply,
 * or a two-item local list when the request fails, posts SHOW_BANNERS to this Handler, which
 * builds the ImageSwitcher, the indicator dots and the timer. A Timer thread advances
 * currentPosition and posts SHOW_NEXT, so the views change on the handler's thread. Touches on the
 * switcher either swipe, which moves currentPosition and resets the switch time, or tap, which
 * opens a bind screen or a web page. The host calls onPause, onResume and onDestroy to stop or
 * restart the timer; onResume before the reply starts nothing because the list is still empty.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewSwitcher;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BannerInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.BannerWebActivity;
import com.iflytek.elpmobile.englishweekly.ui.BindPhoneActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;
import com.iflytek.elpmobile.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerViewManager extends Handler implements ViewSwitcher.ViewFactory, View.OnTouchListener, View.OnClickListener{

	/**
	 * Message codes read by handleMessage: SHOW_NEXT comes from the timer thread, SHOW_BANNERS
	 * from the banner request callbacks.
	 */
	public final int SHOW_NEXT = 1001;
	public final int SHOW_BANNERS = 1002;
	private final String key_uri = "uri";
	private View mRoot;
	private ImageSwitcher mImageSwitcher;
	private Context mContext;
	private LinearLayout mTipsRoot;
	private ImageView[] mTipsView;
	/**
	 * Index 0 is the selected dot and index 1 the normal dot, as setCurrTips uses them.
	 */
	private int[] mTipsId = { R.drawable.ic_hp_point_sel,
		R.drawable.ic_hp_point_nor };
	
	private int currentPosition = 0;
	private int mCurrTipsIndex = 0;
	/**
	 * Auto-switch period in milliseconds; it is both the Timer period and the gap the task
	 * compares against mLastTime.
	 */
	private int mInterval = 5000;
	/**
	 * Time of the last switch, whether from the timer or a swipe, so a manual swipe delays the
	 * next automatic one.
	 */
	private long mLastTime;
	private boolean mIsRun = false;
	/**
	 * Set for good in onDestroy so startAutoSwitch refuses to start a new timer afterwards.
	 */
	private boolean mDestroyed = false;
	private Timer mTimer;
	private TimerTask mTask;
	private ImageView imageView;
	private List<BannerInfo> mBannerList = new ArrayList<BannerInfo>();
	private DisplayImageOptions failedOptions;
	
	/**
	 * Set during ACTION_MOVE and read on ACTION_UP so a vertical drag is neither a tap nor a
	 * swipe.
	 */
	boolean isVerticalScrolling = false;
	long clickTime = 0;
	private float downX;
	private float downY;
	private ScrollView mSv;
	
	private enum BannerType {
		local, net
	}

	private enum BannerAction {
		login, bind, gaokao, kouyu
	}
	
	/**
	 * 创建banner管理器并请求banner信息
	 * @param context
	 * @param v banner所在的根view
	 * @param sv 外层的ScrollView
	 */
	public BannerViewManager(Context context, View v , ScrollView sv) {
		mContext = context;
		mRoot = v;
		mSv = sv;
		// Options that show the banner_failed drawable when an image cannot be loaded.
		failedOptions = ImageLoadUtil.getOptions(R.drawable.banner_failed);
		getBannerInfo();
	}

	/**
	 * 初始化广告图片以及小点
	 */
	private void initialize() {

		// initSwitcher reads mBannerList.get(0), so this runs only from SHOW_BANNERS, which is
		// posted only once the list holds at least one item.
		initSwitcher();
		initTips();
		startAutoSwitch();
	}

	/**
	 * 停止计时自动轮播
	 */
	public void onPause() {

		stopAutoSwitch();
	}

	/**
	 * 开始轮播
	 */
	public void onResume() {

		startAutoSwitch();
	}

	/**
	 * 销毁计时
	 */
	public void onDestroy() {

		mDestroyed = true;
		stopAutoSwitch();
	}

	@Override
	public View makeView() {

		ImageView img = new ImageView(mContext);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return img;
	}

	private void initSwitcher() {
		mImageSwitcher = (ImageSwitcher) mRoot.findViewById(R.id.img_switcher);
		mImageSwitcher.setFactory(this);
		// The first displayImage call runs before any animation is set, so the first image appears
		// without sliding.
		displayImage(mBannerList.get(0).getImageUrl());
		if (mBannerList.size() > 1) {
			// With a single banner there is nothing to swipe, so no touch listener (and thus no
			// tap handling) is attached.
			mImageSwitcher.setOnTouchListener(BannerViewManager.this);
		}
	}
	
	private void displayImage(String path) {
		
		// Loads into the hidden view of the two-view switcher and then flips to it, so the shown
		// view is never loaded in place.
		imageView = (ImageView) mImageSwitcher.getNextView();
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(path, imageView, failedOptions);
		mImageSwitcher.showNext();
	}

	// 初始化小点
	private void initTips() {
		int size = mBannerList.size();
		// No dots are built for a single banner; mTipsView stays null and setCurrTips then does
		// nothing.
		if (size > 1) {
			mTipsRoot = (LinearLayout) mRoot.findViewById(R.id.tip_layout);
			mTipsView = new ImageView[size];
			for (int i = 0, len = size; i < len; ++i) {
				ImageView imageView = new ImageView(mContext);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 7;
				imageView.setBackgroundResource(mTipsId[1]);
				mTipsRoot.addView(imageView, layoutParams);
				mTipsView[i] = imageView;
			}
			setCurrTips(0);
		}
	}
	
	/**
	 * 获取banner图片的信息
	 */
	private void getBannerInfo(){
		((NetworkManager) AppEngine.getInstance().getManager((byte) 1))
        .getBannerInfo(new ResponseHandler.bannerHandler() {

					@Override
					public void onSuccess(List<BannerInfo> bannerInfo) {
						if (null != bannerInfo && bannerInfo.size() > 0){
							// The list is replaced only on a non-empty reply; an empty or null
							// reply sends nothing, so the carousel is never built.
							mBannerList = bannerInfo;
							sendEmptyMessage(SHOW_BANNERS);
						}
					}

					@Override
					public void onFailed(String error) {
						// 请求失败时使用本地默认banner
						mBannerList.clear();
						BannerInfo info = new BannerInfo();
						info.setAction(BannerAction.bind.toString());
						info.setBannerType(BannerType.local.toString());
						// The first fallback item is local with action bind, so tapping it runs
						// startBind; the second has action "other", which matches no BannerAction.
						info.setImageUrl("http://cdn.example/AppFiles/banner/bannerImage/214/adv4.jpg");
						mBannerList.add(info);
						
						BannerInfo info2 = new BannerInfo();
						info2.setAction("other");
						info2.setBannerType(BannerType.local.toString());
						info2.setImageUrl("http://cdn.example/AppFiles/banner/bannerImage/214/adv2.jpg");
						mBannerList.add(info2);
						sendEmptyMessage(SHOW_BANNERS);
					}
        			
        });
	}

	/**
	 * 设置当前点
	 * @param currTipsIndex
	 */
	private void setCurrTips(int currTipsIndex) {
		if (mTipsView != null && mTipsView.length != 0) {
			// Clears the previously selected dot before marking the new one; on the first call
			// both indices are 0 and the dot ends up selected.
			mTipsView[mCurrTipsIndex].setBackgroundResource(mTipsId[1]);
			mTipsView[currTipsIndex].setBackgroundResource(mTipsId[0]);
			mCurrTipsIndex = currTipsIndex;
		}
	}

	/**
	 * 计时轮播
	 */
	private void startAutoSwitch() {
		final int size = mBannerList.size();

		// After onDestroy a banner reply that arrives late starts no timer.
		if (size > 1 && !mDestroyed) {
			// Cancels any existing timer first so repeated onResume calls never leave two timers
			// running.
			stopAutoSwitch();
			mLastTime = System.currentTimeMillis();
			mIsRun = true;
			mTask = new TimerTask() {

				@Override
				public void run() {

					if (mIsRun) {
						// 距上次切换接近或超过一个间隔时才切换下一张
						if ((Math.abs(System.currentTimeMillis() - mLastTime
								- mInterval) < 1000)
								|| (System.currentTimeMillis() - mLastTime - mInterval) > 0) {

							mLastTime = System.currentTimeMillis();
							// currentPosition is advanced on the timer thread and wraps from the
							// last index to 0. The handler then reads it when it shows the view.
							// A swipe changes it under the same lock (onTouch is synchronized).
							synchronized (BannerViewManager.this) {
								if (currentPosition == size - 1) {
									currentPosition = 0;
								} else {
									currentPosition++;
								}
							}
							sendEmptyMessage(SHOW_NEXT);
						}
					}
				}
			};
			mTimer = new Timer();
			// A delay of 0 means the first run comes at once but finds a gap of about zero, so the
			// first switch comes one interval later.
			mTimer.schedule(mTask, 0, mInterval);
		}
	}

	/**
	 * 停止轮播
	 */
	private void stopAutoSwitch() {

		// Cleared before cancelling so a task run already in progress sees it false and posts
		// nothing.
		mIsRun = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}

		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	/**
	 * 由左滑入右滑出展示view
	 */
	private void showPreviousView() {
		mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.adv_left_in));
		mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.adv_right_out));
		// Called after a swipe to the right has already lowered currentPosition, wrapping from 0
		// to the last index.
		displayImage(mBannerList.get(currentPosition % mBannerList.size()).getImageUrl());
		mLastTime = System.currentTimeMillis();
		setCurrTips(currentPosition);
	}

	/**
	 * 由右滑入左滑出展示view
	 */
	private void showNextView() {
		mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.adv_right_in));
		mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.adv_lift_out));
		displayImage(mBannerList.get(currentPosition).getImageUrl());
		mLastTime = System.currentTimeMillis();
		setCurrTips(currentPosition);
	}
	/**
	 * banner图片的点击事件
	 */
	private void onBannerClick(){
		
		// Guards against a position past the end of the list before reading the item.
		if (mBannerList == null || mBannerList.size() <= currentPosition) {
			return;
		}
		StatService.onEvent(mContext, "click_banner_" + currentPosition, "default");
		BannerInfo bInfo = mBannerList.get(currentPosition);
		String type = bInfo.getBannerType();
		String action = bInfo.getAction();

		// A local banner's action is parsed as a BannerAction; a value with no matching constant,
		// such as "other", makes valueOf throw and the tap does nothing. For a net banner the
		// action is used as the page URI.
		if (type.equals(BannerType.local.toString())) {
			try {
				switch (BannerAction.valueOf(action)) {
					case login:
						break;
					case bind:
						startBind();
						break;
					case gaokao:
						break;
					case kouyu:
						break;
					default:
						break;
				}
			} catch (Exception ex) {
			}
		} else {
			startWebView(action);
		}
	}
	/**
	 * 启动绑定activity
	 */
	private void startBind() {
		// Checks run in order: logged in, not already bound, and a user type other than 2; each
		// failure shows a toast and stops.
		if (!isLogin()) {
			CustomToast.showToast(mContext, "亲，和手机号捆绑前，你得先登录哟", 1000);
			return;
		}
		if (isBind()) {
			CustomToast.showToast(mContext, "太棒了，已经绑定过啦，等着拿大奖吧", 1000);
			return;
		}
		if(2 == UserInfo.getInstance().getUserType()){
			CustomToast.showToast(mContext, "其它畅言产品用户无法绑定手机号哦", 1000);
			return;
		}
		Intent intent = new Intent(mContext, BindPhoneActivity.class);
		startActivity(intent);
	}
	/**
	 * 从网络banner进入相应的web页面
	 * @param uri 对应web页面的uri
	 */
	private void startWebView(String uri){
		
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Appends the TelephonyManager device id as the macAddress query parameter, then the user
		// id as loginId when it is neither null nor the text "null".
		String uri2 = uri + "?macAddress=" + tm.getDeviceId();
		
		String userId = UserInfo.getInstance().getUserId();
		if (userId != null && ! "null".equals(userId)){
			uri2 += "&loginId=" + userId;
		}
		
		Intent intent = new Intent(mContext, BannerWebActivity.class);
		intent.putExtra(key_uri, uri2);
		startActivity(intent);
	}
	
	/**
	 * 启动activity
	 * @param intent
	 */
	private void startActivity(Intent intent) {
		mContext.startActivity(intent);
	}
	
	/**
	 * 用户是否登录
	 * @return true已登录，false没登录
	 */
	private boolean isLogin() {

		boolean isLogin = true;
		String uid = UserInfo.getInstance().getUserId();
		if (uid == null || uid.equals("")) {
			isLogin = false;
		}

		return isLogin;
	}

	/**
	 * 用户是否绑定手机号
	 * @return true已绑定，false没绑定
	 */
	private boolean isBind() {

		boolean isBind = true;
		String mobile = UserInfo.getInstance().getUserPhone();
		if (mobile == null || mobile.equals("")) {
			isBind = false;
		}
		return isBind;
	}

	/**
	 * Runs on the thread whose Looper this Handler was built with, so the timer thread never
	 * touches the views directly.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case SHOW_NEXT:
				showNextView();
				break;
			case SHOW_BANNERS:
				initialize();
				break;
			default:
				break;
		}
		super.handleMessage(msg);
	}

	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				isVerticalScrolling = false;
				clickTime = System.currentTimeMillis();
				downX = event.getX();
				downY = event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				float moveX = event.getX();
				float moveY = event.getY();
				float yOffset = Math.abs(moveY - downY);
				float xOffset = Math.abs(moveX - downX);
				// 纵向滑动时交给外层ScrollView处理
				if (yOffset > xOffset * 4){
					isVerticalScrolling = true;
					if (mSv != null){
						mSv.requestDisallowInterceptTouchEvent(false);
					}
					// Returning false leaves the rest of this gesture to the ScrollView, which is
					// allowed to intercept again.
					return false;
				}
				isVerticalScrolling = false;
				if (mSv != null){
					mSv.requestDisallowInterceptTouchEvent(true);
				}
				break;
			}
			case MotionEvent.ACTION_UP:{
				float upX = event.getX();
				float upY = event.getY();
				long upTime = System.currentTimeMillis();
				if (mSv != null){
					mSv.requestDisallowInterceptTouchEvent(true);
				}
				if (isVerticalScrolling){
					return true;
				}
				float xDistance = Math.abs(upX - downX);
				float yDistance = Math.abs(upY - downY);
				double distance = Math.sqrt(xDistance * xDistance + yDistance * yDistance);
				Logger.d("xxx", "xxx:"+distance);
				// A movement of 10 px or less is a tap; it opens the banner only if released
				// within 1000 ms of ACTION_DOWN, and it is consumed either way.
				if (distance <= 10){
					if (upTime - clickTime < 1000){
						onBannerClick();
					}
					return true;
				}
				// Dragging right by more than 10 px goes back one banner and dragging left goes
				// forward, each wrapping at the ends of the list.
				if (upX - downX > 10) {
					if (currentPosition > 0) {
						currentPosition--;
					} else {
						currentPosition = mBannerList.size() - 1;
					}
					showPreviousView();
					
				} else if (downX - upX > 10) {
					if (currentPosition < mBannerList.size() - 1) {
						currentPosition++;
					} else {
						currentPosition = 0;
					}
					showNextView();
				}
				
				
				break;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
	}
	
	
}
