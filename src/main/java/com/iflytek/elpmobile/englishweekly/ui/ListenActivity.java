/*
 * Plays a list of listening items one at a time through the application-wide player handler. The
 * items appear on a three-page ViewPager: a title index, an info page with the resource name, and
 * the item text. onCreate takes the resource and its items from the intent, builds one play URL
 * and one title per item, and registers receivers for progress and load broadcasts. It also starts
 * a download for every item and sends message 105, the same message sent before each new item and
 * on leaving. Commands travel as Message codes (101 with a save path and URL, 103 after a hang-up,
 * 104 with a level, 105), while currentIndex, playing and pendingPlay track the item and its
 * state.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.AudioTTSItemInfo;
import com.iflytek.elpmobile.englishweekly.common.data.AuidoTTSBaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.ResourceCache;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DownloadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.AudioTTSItemDownloadManager;
import com.iflytek.elpmobile.englishweekly.gold.manage.GoldManager;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.PlayCallback;
import com.iflytek.elpmobile.englishweekly.zxing.view.ScrollAlwaysTextView;
import com.iflytek.elpmobile.englishweekly.ui.base.TipPopup;
import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.component.ListenIndexView;
import com.iflytek.elpmobile.englishweekly.ui.component.ListenTextView;
import com.iflytek.elpmobile.englishweekly.ui.component.MySeekBar;
import com.iflytek.elpmobile.englishweekly.utils.PreferenceUtils;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListenActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance; onResume clears it, and onPause sets it only
	 * while the screen is on.
	 */
	public static boolean paused = false;
	private ScrollAlwaysTextView titleText;
	private Button prevButton;
	private Button nextButton;
	ImageView playButton;
	TextView currentTimeText;
	TextView totalTimeText;
	MySeekBar seekBar;
	private TipPopup tipPopup;
	AuidoTTSBaseResourceInfo resInfo;
	/**
	 * Parallel to ttsInfos and titles: entry i is item i's audioUrl, and startPlayback reads the
	 * entry at currentIndex.
	 */
	public List playUrls;
	ArrayList pages;
	ViewPager viewPager;
	ListenPagerAdapter pagerAdapter;
	LinearLayout bottomBar;
	FrameLayout container;
	private int tabColor;
	ListenIndexView indexView;
	ListenTextView textView;
	TextView currentTab;
	TextView questionTab;
	TextView listenTab;
	TextView textTab;
	private LinearLayout topBar;
	int pageIndex;
	int playPosition;
	LoadingDialog loadingDialog;
	/**
	 * Rebuilds titles from ttsInfos, one per item in the same order. It uses mTitle2 when
	 * non-empty and mTitle1 otherwise, so an item with both null yields a null title.
	 */
	private void buildTitles() {
		this.titles.clear();
		int titleCount = ttsInfos.size();
		for (int i = 0; i < titleCount; i++) {
			String titleText;
			if (((AudioTTSItemInfo) ttsInfos.get(i)).mTitle2 != null&&!((AudioTTSItemInfo) ttsInfos.get(i)).mTitle2.isEmpty()) {
				titleText = ((AudioTTSItemInfo) ttsInfos.get(i)).mTitle2;
			} else {
				titleText = ((AudioTTSItemInfo) ttsInfos.get(i)).mTitle1;
			}
			titles.add(titleText);
		}
	}
	/**
	 * Applies the selected or unselected text color and background to currentTab only; selectTab
	 * switches currentTab between a false call and a true call.
	 */
	private void setTabHighlight(boolean selected) {
		int color = Color.WHITE, bgId = 2130837957;
		if (selected) {
			color = this.tabColor;
			bgId = 2130837958;
		}
		this.currentTab.setTextColor(color);
		this.currentTab.setBackgroundResource(bgId);
		return;
	}
	// Highlights the tab of the given page: 0 index, 1 listen, 2 text.
	void selectTab(int index) {
		setTabHighlight(false);
		switch (index) {
		case 0:
			// The index list is refreshed each time its page is selected, so it shows the current
			// item.
			this.indexView.notifyDataSetChanged();
			this.currentTab = this.questionTab;
			break;
		case 1:
			this.currentTab = this.listenTab;
			break;
		case 2:
			// Opening the text page resets its zoom and is counted in both analytics services.
			this.textView.setDefaultScale();
			this.currentTab = this.textTab;
			StatService.onEvent(this, "click_listen_text", "default");
			MobclickAgent.onEvent(this, "click_listen_text", "default");
			break;
		default:
			break;
		}
		setTabHighlight(true);
	}
	/**
	 * Static so callers need no instance, but the application's player handler must be non-null,
	 * because it is not checked here.
	 */
	public static void sendPlayMessage(int level) {
		Message msg = Message.obtain();
		msg.what = 104;
		msg.arg1 = level;
		EnglishWeeklyApplication.getPlayerHandler().sendMessage(msg);
	}
	/**
	 * On item 0 only the toast appears; the analytics event is logged in either case.
	 */
	public final void playPrevious() {
		int index = this.currentIndex - 1;
		if (index >= 0) {
			this.currentIndex = index;
			selectItem(index);
		} else {
			CustomToast.show(this, "亲，我是第一个了~", 1000);
		}
		StatService.onEvent(this, "click_pre_listen_res", "default");
		MobclickAgent.onEvent(this, "click_pre_listen_res");
	}
	/**
	 * titles.size() equals the item count, so on the last item only the toast and the event
	 * happen.
	 */
	public final void playNext() {
		int index = this.currentIndex + 1;
		if (index < this.titles.size()) {
			this.currentIndex = this.currentIndex + 1;
			selectItem(index);
		} else {
			CustomToast.show(this, "亲，我是最后一个了~", 1000);
		}
		StatService.onEvent(this, "click_next_listen_res", "default");
		MobclickAgent.onEvent(this, "click_next_listen_res");
	}
	/**
	 * resetPlayback runs before the click, so playing and pendingPlay are false when the play
	 * button's listener handles it. Message 105 goes out before the click.
	 */
	public final void selectItem(int index) {
		this.currentIndex = index;
		resetPlayback();
		refreshIndex();
		Message message = Message.obtain();
		message.what = 105;
		EnglishWeeklyApplication.getPlayerHandler().sendMessage(message);
		playButton.performClick();
	}
	/**
	 * With no URLs, only the analytics event is logged. The save path is mResId, separator,
	 * currentIndex (resource 12 item 3 gives 12/3) and is paired with playUrls[currentIndex]; the
	 * loading dialog reports through playCallback.
	 */
	public final void startPlayback() {
		StatService.onEvent(this, "click_play_listen_res", "default");
		MobclickAgent.onEvent(this, "click_play_listen_res");
		if (playUrls != null && playUrls.size() != 0) {
			playing = true;
			pendingPlay = false;
			Message msg = Message.obtain();
			msg.what = 101;
			Bundle data = new Bundle();
			data.putString("command_savePath", String.valueOf(resInfo.mResId)
					+ File.separator + String.valueOf(currentIndex));
			data.putString("command_playUrl",
					(String) this.playUrls.get(currentIndex));
			msg.obj = data;
			EnglishWeeklyApplication.getPlayerHandler().sendMessage(msg);
			loadingDialog.setCallback(this.playCallback);
			loadingDialog.show("正在加载中...", true);
			GoldManager.onResourcePlay();
		}
	}
	@Override
	public void onBackPressed() {
		// Receivers are nulled after unregistering, so onDestroy skips them; unregistering a
		// receiver twice throws IllegalArgumentException.
		if (playReceiver != null) {
			unregisterReceiver(playReceiver);
			playReceiver = null;
		}
		if (loadReceiver != null) {
			unregisterReceiver(loadReceiver);
			loadReceiver = null;
		}
		Message msg = Message.obtain();
		msg.what = 105;
		if (EnglishWeeklyApplication.getPlayerHandler() != null) {
			EnglishWeeklyApplication.getPlayerHandler().sendMessage(msg);
		}
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		StatService.onResume(this);
	}
	/**
	 * Releases only receivers still held, since onBackPressed may already have released both, and
	 * sends 105 if the player handler exists.
	 */
	protected void onDestroy() {
		Logger.debug("ListenActivity", "onDestroy;;;;");
		if (playReceiver != null) {
			unregisterReceiver(playReceiver);
			playReceiver = null;
		}
		if (loadReceiver != null) {
			unregisterReceiver(loadReceiver);
			loadReceiver = null;
		}

		if (EnglishWeeklyApplication.getPlayerHandler() != null) {
			Message msg = Message.obtain();
			msg.what = 105;
			EnglishWeeklyApplication.getPlayerHandler().sendMessage(msg);
		}
		super.onDestroy();
	}
	/**
	 * With the screen off, playback is left alone; otherwise an item that is actually playing (not
	 * pending) is toggled through the play button before the pause completes.
	 */
	protected void onPause() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		if (!pm.isScreenOn()) {
			super.onPause();
			return;
		}
		paused = true;
		if (playing && !pendingPlay) {
			playButton.performClick();
		}
		super.onPause();
		StatService.onPause(this);
	}
	public final byte activityId() {
		return 5;
	}
	/**
	 * 来电时 PlayService 已暂停播放器；挂断后继续播放用户没有暂停的题目（message 103）。
	 */
	@Override
	public void onHangUp() {
		if (playing && !pendingPlay) {
			EnglishWeeklyApplication.getPlayerHandler().sendEmptyMessage(103);
		}
	}
	/**
	 * Returns the controls to idle; onCreate and selectItem rely on it to clear both flags before
	 * a new item.
	 */
	public final void resetPlayback() {
		playing = false;
		pendingPlay = false;
		setProgress(0);
		currentTimeText.setText("0:00");
		playButton.setImageResource(2130837682);
	}
	/**
	 * Moves the index page, text page, title and seek bar to currentIndex, which must be below
	 * titles.size() or titles.get throws.
	 */
	final void refreshIndex() {
		this.indexView.onChangeIndex(currentIndex);
		this.textView.onChangeIndex(currentIndex);
		this.titleText.setText((CharSequence) this.titles.get(currentIndex));
		this.seekBar.setProgress(0);
	}
	/**
	 * A null or empty URL loads nothing; otherwise CoverLoader runs on a new thread, off the UI
	 * thread.
	 */
	private void loadCover(String coverUrl) {
		if (!TextUtils.isEmpty(coverUrl)) {
			CoverLoader loader = new CoverLoader(this, coverUrl);
			new Thread(loader).start(); 
		}
	}
	private void setBottomBarHidden(boolean hidden) {
		if (hidden) {
			this.bottomBar.setVisibility(View.GONE);
		} else {
			this.bottomBar.setVisibility(View.VISIBLE);
		}
	}
	public final int STATE_LOAD = 1;
	public final int STATE_PLAY = 2;
	public final int STATE_PAUSE = 3;
	public final int STATE_STOP = 4;
	public final int STATE_NEXT = 5;
	public int currentIndex;
	Handler handler;
	/**
	 * pendingPlay is set in onCreate and cleared by startPlayback and resetPlayback; while it is
	 * true, onPause and onHangUp do not touch the player.
	 */
	public boolean playing;
	public boolean pendingPlay;
	private PlayProgressReceiver playReceiver;
	private PlayerLoadReceiver loadReceiver;
	private List ttsInfos;
	private int placeholderRes;
	List titles;
	private Handler.Callback messageCallback;
	private View.OnClickListener tabClickListener;
	private View.OnClickListener playClickListener;
	private View infoView;
	TextView resNameText;
	private boolean firstFocus;
	ImageView tipAnchor;
	private boolean firstUse;
	/**
	 * The handler, lists and listeners are built before onCreate so the views created there can
	 * take them; playCallback is handed to the loading dialog by startPlayback.
	 */
	public ListenActivity() {
		super();
		playing = false;
		pendingPlay = false;
		playUrls = new ArrayList();
		currentIndex = 0;
		handler = new ListenMessageHandler(this);
		placeholderRes = 2130837950;
		firstFocus = true;
		firstUse = true;
		ttsInfos = new ArrayList();
		titles = new ArrayList();
		messageCallback = new ListenAutoPlayCallback(this);
		tabClickListener = new ListenTabClickListener(this);
		playClickListener = new ListenPlayClickListener(this);
		playCallback = new ListenPlayCallback(this);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int contentViewId = 2130903107;
		setContentView(contentViewId);
		// Both flags start true during setup; playing is reset to false further down, and
		// resetPlayback clears both once the player handler is found.
		playing = true;
		pendingPlay = true;
		tabColor = Color.parseColor("#10cfac");
		Bundle bundle = getIntent().getExtras();
		coverUrl = bundle.getString("cover");
		// firstUse later decides whether auto-play is skipped and whether onWindowFocusChanged
		// shows the one-time tip.
		firstUse = PreferenceUtils.getBoolean("key_firstUseListen", true);
		resInfo = (AuidoTTSBaseResourceInfo) bundle.get("bundle_resource");
		ttsInfos = (List) bundle.get("bundle_listen_items");
		// An empty item list is treated like a missing resource, since the title and playback
		// lookups index into it from item 0.
		if (resInfo == null || ttsInfos == null || ttsInfos.size() <= 0) {
			CustomToast.show(this, "资源加载错误，少侠重新来过", 1000);
			finish();
			return;
		} else {
			playUrls.clear();
			// Item i lives under <prefix>/<i>/, so item 0 streams from mUrlPrefix plus
			// "/0/question.mp3". The text page reads each item's text itself (local file, else URL).
			for (int i = 0; i < ttsInfos.size(); i ++) {
				playUrls.add(((AudioTTSItemInfo) ttsInfos.get(i)).audioUrl);
			}
			buildTitles();
		}
		loadingDialog = new LoadingDialog(this);
		ResourceCache.save(this.resInfo);
		playReceiver = new PlayProgressReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("play time change");
		registerReceiver(playReceiver, filter);
		loadReceiver = new PlayerLoadReceiver(this);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("player_load");
		registerReceiver(loadReceiver, filter2);
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		container = (FrameLayout) findViewById(R.id.container);
		questionTab = (TextView) findViewById(R.id.tab_question);
		// listenTab and textTab are the views with ids tab_answer and tab_extra.
		listenTab = (TextView) findViewById(R.id.tab_answer);
		textTab = (TextView) findViewById(R.id.tab_extra);
		topBar = (LinearLayout) findViewById(R.id.top_bar);
		questionTab.setOnClickListener(tabClickListener);
		listenTab.setOnClickListener(tabClickListener);
		textTab.setOnClickListener(tabClickListener);
		topBar.setOnClickListener(tabClickListener);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		playButton = (ImageView) findViewById(R.id.btn_play);
		prevButton = (Button) findViewById(R.id.btn_prev);
		nextButton = (Button) findViewById(R.id.btn_next);
		seekBar = (MySeekBar) findViewById(R.id.play_seekbar);
		currentTimeText = (TextView) findViewById(R.id.play_current_time);
		totalTimeText = (TextView) findViewById(R.id.play_total_time);
		playButton.setOnClickListener(playClickListener);
		prevButton.setOnClickListener(playClickListener);
		nextButton.setOnClickListener(playClickListener);
		// The index page and the text page share the titles and ttsInfos lists built above.
		indexView = new ListenIndexView(this, titles, handler);
		indexView.onChangeIndex(this.currentIndex);
		textView = new ListenTextView(this, ttsInfos);
		textView.getWebView().setBackgroundColor(Color.TRANSPARENT);
		infoView = LayoutInflater.from(this).inflate(2130903108, null);
		tipAnchor = (ImageView) infoView.findViewById(R.id.tip_anchor);
		resNameText = (TextView) infoView.findViewById(R.id.resource_name);
		resNameText.setText(resInfo.mResName);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new ListenSeekBarListener(this));
		titleText = (ScrollAlwaysTextView) findViewById(R.id.tv_title);
		if(this.currentIndex<titles.size())
			titleText.setText((CharSequence) titles.get(currentIndex));
		loadCover(coverUrl);
		// Page positions are 0 index, 1 info and 2 text, matching the cases in selectTab.
		pages = new ArrayList();
		pages.add(indexView);
		pages.add(infoView);
		pages.add(textView);
		pagerAdapter = new ListenPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ListenPageChangeListener(this));
		// listenTab is made current before any highlight call, and the pager opens on page 1, the
		// info page.
		currentTab = listenTab;
		viewPager.setCurrentItem(1);
		playing = false;
		currentIndex = 0;
		Message msg = Message.obtain();
		msg.what = 105;
		// Without a player handler, the activity backs out at once through onBackPressed, which
		// releases both receivers and finishes.
		if (EnglishWeeklyApplication.getPlayerHandler() == null) {
			onBackPressed();
		} else {
			EnglishWeeklyApplication.getPlayerHandler().sendMessage(msg);
			resetPlayback();
		}
		// Each item's mp3 is fetched into its localPath when missing (download manager 0).
		AudioTTSItemDownloadManager downloads = (AudioTTSItemDownloadManager) ((DownloadManager) AppEngine.getInstance().getManager((byte) 5)).getDownloadManager(0);
		// One download is started per item, in list order, right after the views are set up.
		for (int i = 0; i < ttsInfos.size(); i++) {
			downloads.startDownload((AudioTTSItemInfo) ttsInfos.get(i), resInfo);
		}
		// Auto-play is posted through messageCallback after 500 ms, and only for returning users.
		// Off Wi-Fi it fires only when item 0's mp3 already exists at
		// resourceDir/mResId/0/question.mp3; first-time users get the tip popup instead.
		Handler h = new Handler(messageCallback);
		if(!this.firstUse){
			if (NetworkUtils.isWifi(this)) {
				h.sendEmptyMessageDelayed(0, 500);
			} else {
				if (new File(EnglishWeeklyApplication.resourceDir+File.separator+resInfo.mResId+File.separator+"0"+File.separator+"question.mp3").exists()){
					h.sendEmptyMessageDelayed(0, 500);
				} else {
					CustomToast.show(this, "非wifi环境，请手动播放音频", 1000);
				}
			}
		}
	}

	private String coverUrl;
	Bitmap cover;
	private PlayCallback playCallback;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (this.firstFocus && this.textView!=null) {
			this.firstFocus = false;
			this.textView.onChangeIndex(0);
		}
		if (this.firstUse) {
			this.tipPopup = TipPopup.create(this, 0);
			this.tipPopup.showAtLocation(this.tipAnchor, 48, 0, 0);
			this.firstUse = false;
			PreferenceUtils.put("key_firstUseListen", Boolean.valueOf(false));
		}
	}
	/**
	 * Enter animation 0 means none is played, and the early finish() calls in onCreate and
	 * onBackPressed also come through here.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(0, 2130968576);
	}

}
