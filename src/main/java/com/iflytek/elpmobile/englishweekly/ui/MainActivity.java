/*
 * Hosts the main tabs in one FrameLayout. The bottom bar reports the chosen index through
 * onShowPage, which builds the page on first use, hides the previous page and shows the new one.
 * mResumed keeps onShowPage and the lifecycle methods in agreement, so only the visible page is
 * resumed and paused. Messages, phone events and destroy go to every page built so far, whether
 * visible or not. Back quits the whole application instead of finishing this activity.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.analytics.AnalyticsHelper;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateDialog;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateHelper;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateInfo;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateListener;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.SplashManager;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.integral.IntegralRankHead;
import com.iflytek.elpmobile.englishweekly.talkbar.view.TalkBarPage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.englishweekly.ui.component.BannerHomePage;
import com.iflytek.elpmobile.englishweekly.ui.component.MainBottomBar;
import com.iflytek.elpmobile.englishweekly.ui.component.MyPage;
import com.iflytek.elpmobile.englishweekly.utils.ActivityDialogHelper;

/**
 * 首页：底部标签切换四个页面（首页、我的、周报吧、排行）。
 * A page is built with this activity as its Context the first time its tab is shown, and is kept
 * afterwards. Resume, pause, destroy, phone events and every message are forwarded to the pages.
 */
public class MainActivity extends BaseActivity implements MainBottomBar.IHomePageSwitchListener {

	private FrameLayout mPageContainer;

	private MainBottomBar mBottomBar;

	/**
	 * One slot per tab index from MainBottomBar. A slot stays null until its tab is first shown,
	 * and a built page is never dropped, so its state survives tab switches.
	 */
	private BaseContentPage[] mPages = new BaseContentPage[4];

	/**
	 * Stays -1 until the first onShowPage; the lifecycle methods check it before touching a page.
	 */
	private int mCurrentIndex = -1;

	/**
	 * True between onResume and onPause; a page shown while it is false gets its onResume from
	 * the activity's own onResume.
	 */
	private boolean mResumed = false;

	private UpdateHelper mUpdateHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		mPageContainer = (FrameLayout) findViewById(R.id.main_page_container);
		mBottomBar = (MainBottomBar) findViewById(R.id.main_bar);
		// Selects the home tab at once, so onShowPage(0) arrives here.
		mBottomBar.setPageSwithListener(this);

		// After a logout the app is already running, so the start-up jobs are not repeated.
		if (!getIntent().getBooleanExtra("logout", false)) {
			doStartupJobs();
		}
	}

	/**
	 * 每个页面一行，便于逐个加入
	 */
	private BaseContentPage createPage(int index) {
		// An index with no case yields null. onShowPage then leaves the slot empty and tries again
		// the next time that tab is shown.
		switch (index) {
		case MainBottomBar.PAGE_HOME_INDEX: return new BannerHomePage(this);
		case MainBottomBar.PAGE_MY_INDEX: return new MyPage(this);
		case MainBottomBar.PAGE_TALK_BAR_INDEX: return new TalkBarPage(this);
		case MainBottomBar.PAGE_RANK_INDEX: return new IntegralRankHead(this);
		default:
			return null;
		}
	}

	@Override
	public void onShowPage(int pageIndex) {
		// pageIndex must be 0 to 3, the length of mPages.
		if (mPages[pageIndex] == null) {
			mPages[pageIndex] = createPage(pageIndex);
			if (mPages[pageIndex] != null) {
				mPageContainer.addView(mPages[pageIndex], new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		}
		// Showing the tab that is already current makes old and page the same object, so that page
		// is paused, hidden, shown and resumed again.
		BaseContentPage old = mCurrentIndex >= 0 ? mPages[mCurrentIndex] : null;
		if (old != null) {
			if (mResumed) {
				old.onPause();
			}
			old.setVisibility(View.GONE);
		}
		mCurrentIndex = pageIndex;
		BaseContentPage page = mPages[pageIndex];
		if (page != null) {
			page.setVisibility(View.VISIBLE);
			if (mResumed) {
				page.onResume();
			}
			// 排行页每次显示时加载排名
			if (page instanceof IntegralRankHead) ((IntegralRankHead) page).show();
		}
	}

	/**
	 * 启动时的后台任务：使用统计、检查更新、活动弹窗、下载最新闪屏图、补发未成功的奖励
	 */
	private void doStartupJobs() {
		AnalyticsHelper.getInstance().onStart(this);
		// Silent check: nothing is shown unless a newer version exists.
		mUpdateHelper = new UpdateHelper(this, new UpdateListener() {

			@Override
			public void onHasNew(UpdateInfo updateInfo) {
				// The dialog is built only when isRunning() reports true, so an update result that
				// arrives at any other time shows nothing.
				if (isRunning()) {
					new UpdateDialog(MainActivity.this, updateInfo, mUpdateHelper).showDialog();
				}
			}

			@Override
			public void onAlreadyNew() {
			}

			@Override
			public void onFailed(String error) {
			}
		});
		// checkUpdate is called only after mUpdateHelper is assigned, because onHasNew passes that
		// field to UpdateDialog.
		mUpdateHelper.checkUpdate();
		new ActivityDialogHelper(this).showActivityDialog();
		((SplashManager) AppEngine.getInstance().getManager((byte) 3)).getNewestSplashPic();
		RewardsManage.sendLastRewards(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// mResumed is set before the current page is resumed, so any later onShowPage resumes the
		// page it shows.
		mResumed = true;
		if (mCurrentIndex >= 0 && mPages[mCurrentIndex] != null) {
			mPages[mCurrentIndex].onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		mResumed = false;
		if (mCurrentIndex >= 0 && mPages[mCurrentIndex] != null) {
			mPages[mCurrentIndex].onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// 使用记录写入文件，下次启动时上传
		AnalyticsHelper.getInstance().onEnd(this);
		// Every built page gets onDestroy, visible or not, before super.onDestroy runs.
		for (BaseContentPage page : mPages) {
			if (page != null) {
				page.onDestroy();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onHandleMessage(Message msg) {
		// 每个页面自己按 what 过滤
		for (BaseContentPage page : mPages) {
			if (page != null) {
				page.onMessage(msg);
			}
		}
	}

	@Override
	public void onPhoneCall() {
		for (BaseContentPage page : mPages) {
			if (page != null) {
				page.onPhoneCall();
			}
		}
	}

	@Override
	public void onHangUp() {
		for (BaseContentPage page : mPages) {
			if (page != null) {
				page.onHangUp();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the Back key, so the default finish never runs.
			AppEngine.quitApplication(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public byte activityId() {
		return MAIN_ID;
	}
}
