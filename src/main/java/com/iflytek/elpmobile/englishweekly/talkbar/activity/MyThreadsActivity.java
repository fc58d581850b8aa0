/*
 * Shows the user's threads in three swipeable pages (released, replied, replied-to). Each page is
 * a list page that shares one ThreadsNoticeHelper and reports back to this activity as its load
 * and item-click listener. Tapping a tab header or swiping moves the ViewPager, and selecting a
 * page recolors the three tab labels and stops audio playback. Unread-count badges on the tabs are
 * read from the helper in onResume and again whenever a page finishes loading. Clicking an item
 * sets a flag so that the three adapters are refreshed when the activity next resumes.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadType;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.ThreadsNoticeHelper;
import com.iflytek.elpmobile.englishweekly.talkbar.view.AudioPlayView;
import com.iflytek.elpmobile.englishweekly.talkbar.view.MyReleaseThreadListPage;
import com.iflytek.elpmobile.englishweekly.talkbar.view.MyReplyBeThreadListPage;
import com.iflytek.elpmobile.englishweekly.talkbar.view.MyReplyThreadListPage;
import com.iflytek.elpmobile.englishweekly.talkbar.view.NoticeView;
import com.iflytek.elpmobile.englishweekly.talkbar.view.ThreadListPage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子
 * 
 * @see {@link MyReleaseThreadListPage}<br>
 *      {@link MyReplyThreadListPage}<br>
 *      {@link MyReplyBeThreadListPage}<br>
 */
public class MyThreadsActivity extends BaseActivity implements ThreadListPage.LoadDataListener,
		ThreadListPage.OnItemClickListener {

	/**
	 * The three type values equal the page positions used by the ViewPager and the tab click
	 * handlers: 0 release, 1 reply, 2 replied-to.
	 */
	public static final int TYPE_MY_RELEASE_THREADS = 0;

	public static final int TYPE_MY_REPLY_THREADS = 1;

	public static final int TYPE_MY_BEREPLY_THREADS = 2;

	private TextView myReleaseBtn;

	private TextView myReplyBtn;

	private TextView myReplybeBtn;

	private RelativeLayout myReleaseRelative;

	private RelativeLayout myReplyRelative;

	private RelativeLayout myReplybeRelative;

	private ViewPager mViewPager;

	/**
	 * Pages in ViewPager order; index 0, 1, 2 must stay aligned with the tab headers and with the
	 * position checks in onPageSelected.
	 */
	private List<View> viewList = new ArrayList<View>();

	private MyReleaseThreadListPage releasePage;

	private MyReplyThreadListPage replyPage;

	private MyReplyBeThreadListPage replyBePage;

	/**
	 * One helper is handed to all three list pages, so the counts they keep are the ones
	 * initNoticeView reads.
	 */
	private ThreadsNoticeHelper mNoticeHelper = new ThreadsNoticeHelper();

	private NoticeView mRleaseNoticeView = null;

	private NoticeView mReplyNoticeView = null;

	private NoticeView mReplybeNoticeView = null;

	/**
	 * Set by onItemClick and consumed in onResume, so the adapters are refreshed once after
	 * returning from an opened item.
	 */
	private boolean mIsClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mythread);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume; this relies on the NoticeView fields already being set by
		// initUI during onCreate.
		initNoticeView();
		if (mIsClick) {
			notifyDataSetChanged();
			mIsClick = false;
		}
	}

	/**
	 * Shows each badge only when its count is positive. For example, releaseNum 3 shows 3 on the
	 * release tab, while 0 hides the badge with INVISIBLE, which keeps its layout space, unlike
	 * GONE.
	 */
	private void initNoticeView() {
		int releaseNum = mNoticeHelper.getReleaseNoticeNum();
		int replyNum = mNoticeHelper.getReplyNoticeNum();
		int replybeNum = mNoticeHelper.getReplybeNoticeNum();

		if (releaseNum > 0) {
			mRleaseNoticeView.setVisibility(View.VISIBLE);
			mRleaseNoticeView.setNoticeNum(releaseNum);
		} else {
			mRleaseNoticeView.setVisibility(View.INVISIBLE);
		}

		if (replyNum > 0) {
			mReplyNoticeView.setVisibility(View.VISIBLE);
			mReplyNoticeView.setNoticeNum(replyNum);
		} else {
			mReplyNoticeView.setVisibility(View.INVISIBLE);
		}

		if (replybeNum > 0) {
			mReplybeNoticeView.setVisibility(View.VISIBLE);
			mReplybeNoticeView.setNoticeNum(replybeNum);
		} else {
			mReplybeNoticeView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Redraws all three lists, because an item may have been opened from any of them.
	 */
	private void notifyDataSetChanged() {
		releasePage.getAdapter().notifyDataSetChanged();
		replyPage.getAdapter().notifyDataSetChanged();
		replyBePage.getAdapter().notifyDataSetChanged();
	}

	private void initUI() {
		// The null checks create each page once, so a repeated call keeps the same pages and their
		// loaded data.
		if (releasePage == null) {
			releasePage = new MyReleaseThreadListPage(this);
			releasePage.setThreadsNoticeHelper(mNoticeHelper);
			releasePage.setLoadDataListener(this);
			releasePage.setItemClickListener(this);
		}

		if (replyPage == null) {
			replyPage = new MyReplyThreadListPage(this);
			replyPage.setThreadsNoticeHelper(mNoticeHelper);
			replyPage.setLoadDataListener(this);
			replyPage.setItemClickListener(this);
		}

		if (replyBePage == null) {
			replyBePage = new MyReplyBeThreadListPage(this);
			replyBePage.setThreadsNoticeHelper(mNoticeHelper);
			replyBePage.setLoadDataListener(this);
			replyBePage.setItemClickListener(this);
		}

		// Cleared first so that calling initUI again does not add the same pages twice.
		viewList.clear();

		viewList.add(releasePage);
		viewList.add(replyPage);
		viewList.add(replyBePage);

		((TextView) findViewById(R.id.title)).setText("我的帖子");

		((ImageView) findViewById(R.id.imageViewGoBack)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stops any playing audio before closing, the same as onBackPressed.
				AudioPlayView.exitPlayer();
				finish();
			}
		});

		myReleaseBtn = (TextView) findViewById(R.id.my_release);
		myReplyBtn = (TextView) findViewById(R.id.my_reply);
		myReplybeBtn = (TextView) findViewById(R.id.my_replybe);

		myReleaseRelative = (RelativeLayout) findViewById(R.id.my_release_relative);
		myReplyRelative = (RelativeLayout) findViewById(R.id.my_reply_relative);
		myReplybeRelative = (RelativeLayout) findViewById(R.id.my_replybe_relative);

		mRleaseNoticeView = (NoticeView) findViewById(R.id.my_release_notice);
		mReplyNoticeView = (NoticeView) findViewById(R.id.my_reply_notice);
		mReplybeNoticeView = (NoticeView) findViewById(R.id.my_replybe_notice);
		mRleaseNoticeView.setNoticeBackgroung(R.drawable.bg_num2);
		mReplyNoticeView.setNoticeBackgroung(R.drawable.bg_num2);
		mReplybeNoticeView.setNoticeBackgroung(R.drawable.bg_num2);

		mViewPager = (ViewPager) findViewById(R.id.mythread_viewpager);

		// Pages are the views themselves: instantiateItem adds the stored view to the container
		// and returns it as the key, which is why isViewFromObject compares by identity.
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {

				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {

				// The default returns POSITION_UNCHANGED, so the pager keeps its existing pages;
				// list contents are refreshed through each page's own adapter instead.
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position), ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return viewList.get(position);
			}

		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int postion) {
				// Position 0 highlights the release label and 1 the reply label; any other
				// position highlights the replied-to label. The two labels not selected get the
				// plain color.
				if (postion == 0) {
					myReleaseBtn.setTextColor(Color.parseColor("#ff5349"));
					myReplyBtn.setTextColor(Color.parseColor("#71747b"));
					myReplybeBtn.setTextColor(Color.parseColor("#71747b"));
				} else if (postion == 1) {
					myReleaseBtn.setTextColor(Color.parseColor("#71747b"));
					myReplyBtn.setTextColor(Color.parseColor("#ff5349"));
					myReplybeBtn.setTextColor(Color.parseColor("#71747b"));
				} else {

					myReleaseBtn.setTextColor(Color.parseColor("#71747b"));
					myReplyBtn.setTextColor(Color.parseColor("#71747b"));
					myReplybeBtn.setTextColor(Color.parseColor("#ff5349"));
				}
				// 切换后页面退出播放
				AudioPlayView.exitPlayer();
			}
		});

		myReleaseRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each header maps to its page index; onPageSelected then does the recoloring, so
				// clicks and swipes share one path.
				mViewPager.setCurrentItem(0);
			}
		});

		myReplyRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(1);

			}
		});

		myReplybeRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// 页面退出播放
		AudioPlayView.exitPlayer();
		finish();
	}

	@Override
	public byte activityId() {
		return 32;
	}

	@Override
	public void loadDataSuccess(ThreadType type) {
		// 数据加载完成后重新初始化红点控件
		switch (type) {
		case MY_RELEASE:
		case MY_REPLY:
		case MY_REPLYBE:
			initNoticeView();
			break;

		default:
			break;
		}

	}

	@Override
	public void loadDataFailure(ThreadType type) {
	}

	@Override
	public void onItemClick(ThreadType type, ThreadInfo threadInfo) {
		switch (type) {
		case MY_RELEASE:
			mIsClick = true;
			// Only a release item resets its count in the helper; reply and replied-to clicks just
			// mark the lists for refresh on resume.
			mNoticeHelper.resetReleaseItemNum(threadInfo);
			break;

		case MY_REPLY:
			mIsClick = true;
			break;

		case MY_REPLYBE:
			mIsClick = true;
			break;

		default:
			break;
		}

	}

	@Override
	public void onHandleMessage(Message msg) {
		// Only message what 18 is handled; every other message is ignored.
		switch (msg.what) {
		case 18:
			// 重新加载所有列表数据
			releasePage.reLoad();
			replyPage.reLoad();
			replyBePage.reLoad();
			break;

		default:
			break;
		}
	}
}
