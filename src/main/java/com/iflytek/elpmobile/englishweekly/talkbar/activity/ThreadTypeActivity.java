/*
 * Lists the threads of one board in a HomeThreadListPage, chosen by the "type" extra and built
 * with that board's fid. The same type string is passed on to PostingByTypeActivity when the post
 * button is used, and the daily board hides that button. Broadcast messages keep the list current:
 * 13 inserts a thread sent after posting, while 18 and 20 reload the list and then notify a
 * deletion or refresh it.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.view.AudioPlayView;
import com.iflytek.elpmobile.englishweekly.talkbar.view.HomeThreadListPage;
import com.iflytek.elpmobile.englishweekly.talkbar.view.ThreadListPage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.component.LoginPromptDialog;
import com.iflytek.elpmobile.utils.StringUtils;

public class ThreadTypeActivity extends BaseActivity implements
		View.OnClickListener {

	// 标题
	private TextView tittleTxt;

	// 返回按钮
	private ImageView backBtn;

	// 发帖按钮
	private Button postBtn;

	// 帖子列表布局
	private LinearLayout searchResultLayout;

	private ThreadListPage homeThreadListPage;

	/**
	 * Static, so it is shared across instances. It holds the last type received and is forwarded
	 * as the posting type.
	 */
	public static String searchType;

	/**
	 * Board ids. 1, 3 and 4 match the fid values PostingByTypeActivity sets for the same types.
	 */
	private String ARTICEL_PID = "1";
	private String DAILY_PID = "2";
	private String INTERACT_PID = "3";
	private String FEEDBACK_PID = "4";

	private String mfid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_threadtype);
		initView();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		tittleTxt = (TextView) findViewById(R.id.title);
		searchResultLayout = (LinearLayout) findViewById(R.id.searchThreadLayout);
		postBtn = (Button) findViewById(R.id.btn_posts);
		postBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		Intent intent = getIntent();
		searchType = intent.getStringExtra("type");

		// An unknown type leaves mfid null and keeps the layout's default title.
		if (searchType.equals("article")) {
			tittleTxt.setText("作文点评");
			mfid = ARTICEL_PID;
		} else if (searchType.equals("daily")) {
			tittleTxt.setText("每日推荐");
			mfid = DAILY_PID;
			postBtn.setVisibility(View.GONE);
		} else if (searchType.equals("interact")) {
			tittleTxt.setText("答题互助");
			mfid = INTERACT_PID;
		} else if (searchType.equals("feedback")) {
			tittleTxt.setText("意见反馈");
			mfid = FEEDBACK_PID;
		}

		searchResultLayout.removeAllViews();
		// The page is built once per instance, using the fid known at this point.
		if (homeThreadListPage == null)
			homeThreadListPage = new HomeThreadListPage(ThreadTypeActivity.this, mfid);
		searchResultLayout.addView(homeThreadListPage, -1, -1);
	}

	@Override
	public void onPause() {
		super.onPause();
		AudioPlayView.exitPlayer();
	}

	@Override
	public byte activityId() {
		return 51;
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		// 获取到新的Thread数据
		case 13:
			if (homeThreadListPage != null)
				homeThreadListPage.addNewThread(msg.obj);
			break;
		// 删除帖子
		case 18:
			// After a deletion, reload runs first and then notifyDel.
			if (homeThreadListPage != null) {
				homeThreadListPage.reLoad();
				homeThreadListPage.notifyDel();
			}
			break;
		
		
		// 重新加载并刷新列表
		case 20:
			
			if (homeThreadListPage != null) {
				homeThreadListPage.reLoad();
				homeThreadListPage.refresh();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.imageViewGoBack:
			AudioPlayView.exitPlayer();
			finish();
			break;
		case R.id.btn_posts:
			// Posting requires a non-empty user id. Without one, a login prompt is shown and no
			// activity starts.
			String userId = UserInfo.getInstance().getUserId();
			if(StringUtils.isEmpty(userId)){
				LoginPromptDialog.showLoginDialog(this);
			}else{
				Intent it = new Intent(ThreadTypeActivity.this,
					PostingByTypeActivity.class);
				it.putExtra("type", searchType);
				startActivity(it);
			}
			
			break;
		default:
			break;
		}
	}

}
