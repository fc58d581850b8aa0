/*
 * Builds the talk bar home screen: it inflates the layout, places a HomeThreadListPage for the
 * index forum in the list container, and sends button taps to the thread activities. Opening your
 * own threads or posting first checks for an empty user id, and shows a login prompt instead if it
 * is empty. checkHasNew asks the network manager whether the user has new talk bar messages. It
 * then posts MSG_HAS_NEW or MSG_NO_NEW to mUIHandler, which shows or hides the indicator. onResume
 * and engine messages arriving through onMessage reload the list and recheck for news.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.MyThreadsActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.PostingActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.ThreadTypeActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.englishweekly.ui.component.LoginPromptDialog;
import com.iflytek.elpmobile.utils.StringUtils;

public class TalkBarPage  extends BaseContentPage implements View.OnClickListener{

	private Context mContext;
	private ThreadListPage homeThreadListPage;
	
	/**
	 * Forum id given to HomeThreadListPage so the embedded list shows the index page's threads.
	 */
	private String INDEX_PAGE_FID = "0";
	
	private Button myPostBtn,postBtn;
	private ImageView newIndicator;
	private LinearLayout listLayout,articleBtn,dailyBtn,interactBtn,feedbakcBtn;
	
	/**
	 * Kept in step with the indicator's visibility: every place that shows or hides newIndicator
	 * also sets this flag.
	 */
	private boolean hasNew = false;
	public final int MSG_NO_NEW = 0;
	public final int MSG_HAS_NEW = 1;
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the page. Network callbacks post here, so indicator changes happen on that thread and not in
	 * the callback.
	 */
	private Handler mUIHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_NO_NEW:
				newIndicator.setVisibility(View.GONE);
				hasNew = false;
				break;
			case MSG_HAS_NEW:
				newIndicator.setVisibility(View.VISIBLE);
				hasNew = true;
				break;
			default:
				break;
			}
		}
	};

	public TalkBarPage(Context context) {
		this(context, null);
	}

	public TalkBarPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView() {
		// Inflated with a null root, so the layout's own root params are dropped; it is added
		// below with explicit MATCH_PARENT sizes instead.
		View screen = LayoutInflater.from(mContext).inflate(R.layout.talkbarpage, null);
		myPostBtn = (Button) screen.findViewById(R.id.myPosts);
		newIndicator = (ImageView) screen.findViewById(R.id.hasNewThread);
		postBtn = (Button) screen.findViewById(R.id.btn_posts);
		listLayout = (LinearLayout) screen.findViewById(R.id.posts_list_layout);
		articleBtn = (LinearLayout) screen.findViewById(R.id.article_type);
		dailyBtn = (LinearLayout) screen.findViewById(R.id.daily_type);
		interactBtn = (LinearLayout) screen.findViewById(R.id.interact_type);
		feedbakcBtn = (LinearLayout) screen.findViewById(R.id.feedback_type);
		articleBtn.setOnClickListener(this);
		dailyBtn.setOnClickListener(this);
		interactBtn.setOnClickListener(this);
		feedbakcBtn.setOnClickListener(this);
		myPostBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty user id is treated as logged out: the user gets a login prompt and no
				// activity is started.
				if(StringUtils.isEmpty(UserInfo.getInstance().getUserId())){
					LoginPromptDialog.showLoginDialog(mContext);
				}else{
					mContext.startActivity(new Intent(mContext,MyThreadsActivity.class));
					// Opening your own threads clears the indicator at once, without another
					// server query.
					newIndicator.setVisibility(View.GONE);
					hasNew = false;
					StatService.onEvent(mContext, "click_mythreads", "default");
				}
			}
		});
		postBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(UserInfo.getInstance().getUserId())){
					LoginPromptDialog.showLoginDialog(mContext, "亲，你还没登录呢，不能发帖~");
				}else{
					mContext.startActivity(new Intent(mContext,PostingActivity.class));
					StatService.onEvent(mContext, "click_posting", "default");
				}
			}
		});
		
		// Only the constructor calls initView, so the list page is built once here and reused by
		// the refresh paths.
		if(homeThreadListPage == null){
			homeThreadListPage = new HomeThreadListPage(mContext,INDEX_PAGE_FID);
		}
		// Clears the container before adding the list, so it holds only the thread list page.
		listLayout.removeAllViews();
		listLayout.addView(homeThreadListPage, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(screen, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}
	
	private void checkHasNew(){
		// Logged-out users never reach the server. The indicator is hidden through the handler,
		// the same as for a "no" answer.
		if(StringUtils.isEmpty(UserInfo.getInstance().getUserId())){
			mUIHandler.sendEmptyMessage(MSG_NO_NEW);
			return;
		}
		// manager id 1 is the network manager
		NetworkManager networkManager = (NetworkManager) AppEngine.getInstance().getManager((byte) 1);
		networkManager.checkTalkbarMsg(UserInfo.getInstance().getUserId(), new ResponseHandler.commonHandler() {
			
			@Override
			public void onSuccess(String msg) {
				Message message = Message.obtain();
				// Only a response body equal to "true" counts as new; any other text hides the
				// indicator.
				if(StringUtils.isEqual(msg, "true")){
					message.what = MSG_HAS_NEW;
				}else{
					message.what = MSG_NO_NEW;
				}
				mUIHandler.sendMessage(message);
			}
			
			@Override
			public void onFailed(String errorMsg) {
				// A failed check is shown as "no new messages" rather than keeping the previous
				// state.
				mUIHandler.sendEmptyMessage(MSG_NO_NEW);
			}
		});
	}
	
	// engine message ids
	@Override
	public void onMessage(Message msg) {
		// Id 3 reloads the list, 18 reloads it and reports a deletion, 13 passes msg.obj to the
		// list as a new thread, and 20 rechecks for new messages; other ids are ignored.
		switch(msg.what){
		case 3:
			onRefresh();
			break;
		case 18:
			notifyDelete();
			break;
		case 13:
			if(homeThreadListPage != null){
				homeThreadListPage.addNewThread(msg.obj);
			}
			break;
		case 20:
			checkHasNew();
			break;
		default:
			break;
		
		}
	}

	@Override
	public void onRefresh() {
		if(homeThreadListPage != null){
			homeThreadListPage.reLoad();
		}
	}
	
	public void notifyDelete(){
		if(homeThreadListPage != null){
			homeThreadListPage.reLoad();
			homeThreadListPage.notifyDel();
		}
	}
	
	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
		// Leaving the page stops the audio player so that playback does not continue off screen.
		AudioPlayView.exitPlayer();
	}

	@Override
	public void onResume() {
		if(homeThreadListPage != null){
			// Refreshes the list first, then starts the asynchronous new-message check.
			homeThreadListPage.refresh();
		}
		checkHasNew();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.article_type:
			// Every category opens ThreadTypeActivity and differs only in its "type" extra. The
			// intent variable is declared in this first case and reused by the later cases, which
			// share the switch's scope.
			Intent intent = new Intent(mContext,ThreadTypeActivity.class);
			intent.putExtra("type", "article");
			mContext.startActivity(intent);
			break;
		case R.id.daily_type:
			intent = new Intent(mContext,ThreadTypeActivity.class);
			intent.putExtra("type", "daily");
			mContext.startActivity(intent);
			break;
		case R.id.interact_type:
			intent = new Intent(mContext,ThreadTypeActivity.class);
			intent.putExtra("type", "interact");
			mContext.startActivity(intent);
			break;
		case R.id.feedback_type:
			intent = new Intent(mContext,ThreadTypeActivity.class);
			intent.putExtra("type", "feedback");
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
