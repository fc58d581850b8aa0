/*
 * Plays the question audio for one hot-topic resource. It shows the resource name and the question
 * text on a two-page ViewPager whose tabs follow the pages. onCreate reads the
 * HotTopicResourceInfo extra, picks a local or streamed audio source, and loads question.txt from
 * disk or starts a download of it. After 500 ms it presses play by itself, but only on Wi-Fi or
 * when the mp3 is already local. Playback commands go to playerHandler as Message codes, and the
 * playing, paused and loading flags track that state so onPause can either abandon a load or
 * toggle play through the button.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.task.ResourceTask;
import com.iflytek.elpmobile.englishweekly.gold.manage.GoldManager;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.component.MySeekBar;
import com.iflytek.elpmobile.utils.Downloader;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler.PlayType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class HotTopicActivity extends BaseActivity implements Handler.Callback {
	private View.OnClickListener playClickListener;
	/**
	 * Set by preparePlayback: SdCard when question.mp3 exists locally, otherwise Uri;
	 * startPlayback caches the resource only in the Uri case.
	 */
	PlayType playType;
	ImageView playButton;
	LoadingDialog loadingDialog;
	MediaPlayerHandler mediaPlayer;
	/**
	 * Holds question.txt with every line ending in \r\n; loadQuestionText empties and refills it
	 * on each call.
	 */
	private StringBuilder questionText;
	private View questionView;
	private TextView resNameText;
	private View answerView;
	private TextView answerText;
	ArrayList pages;
	ViewPager viewPager;
	private HotTopicPagerAdapter pagerAdapter;
	int pageIndex;
	/**
	 * Receives player commands: 0 from startPlayback, 1 and 2 from the resume/pause and phone-call
	 * paths, and 3 from onDestroy and from an abandoned load in onPause. Every sender checks for
	 * null first, so commands are silently dropped while this is unset.
	 */
	Handler playerHandler;
	/**
	 * Bound to this activity's handleMessage: message 2 presses play and message 0 reloads the
	 * question text.
	 */
	Handler handler;
	private HotTopicResourceInfo resInfo;
	MySeekBar seekBar;
	TextView currentTimeText;
	TextView totalTimeText;
	String audioUrl;
	private View.OnClickListener tabClickListener;
	private TextView currentTab;
	private TextView questionTab;
	private TextView answerTab;
	/**
	 * These finals have constant initializers, so they are compile-time constants and can be used
	 * as case labels in selectTab.
	 */
	final int TAB_QUESTION = 0;
	final int TAB_ANSWER = 1;
	final int TAB_EXTRA = 2;
	private int tabSelectedColor;
	/**
	 * onPause reads all three flags; playing and paused are set by startPlayback and the
	 * resume/pause methods, and loading stays true from startPlayback until onPause abandons the
	 * load.
	 */
	public boolean playing = false;
	public boolean paused = false;
	boolean loading = false;

	/**
	 * The listeners are built here, before onCreate, because onCreate attaches them to the views
	 * it finds.
	 */
	public HotTopicActivity() {
		tabClickListener = new HotTopicTabClickListener(this);
		playClickListener = new HotTopicPlayClickListener(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int contentView = 2130903078;
		setContentView(contentView);
		// Starts idle with paused true, so onPause leaves playback alone until startPlayback runs.
		playing = false;
		paused = true;
		tabSelectedColor = Color.parseColor("#10cfac");
		handler = new Handler(this);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCallback(new HotTopicLoadCallback(this));
		questionText = new StringBuilder();
		// getExtras() is dereferenced directly, so the intent must carry extras; a null "info"
		// value ends the activity with a toast before any view or player is set up.
		resInfo = (HotTopicResourceInfo) getIntent().getExtras().get("info");
		if (resInfo == null) {
			CustomToast.show(this, "资源加载错误，少侠重新来过", 1000);
			finish();
			return;
		}
		// Must run before playback can start, because startPlayback reads playType, including the
		// playback posted 500 ms later at the end of onCreate.
		preparePlayback();
		mediaPlayer = new MediaPlayerHandler(this);
		mediaPlayer.setCallback(new HotTopicPlayerCallback(this));
		Thread prefetchThread = new HotTopicPrefetchThread(this);
		prefetchThread.start();
		findViewById(2131427517).setOnClickListener(tabClickListener);
		seekBar = (MySeekBar) findViewById(2131427521);
		currentTimeText = (TextView) findViewById(2131427522);
		totalTimeText = (TextView) findViewById(2131427523);
		playButton = (ImageView) findViewById(2131427524);
		viewPager = (ViewPager) findViewById(2131427520);
		questionTab = (TextView) findViewById(2131427518);
		answerTab = (TextView) findViewById(2131427519);
		questionTab.setOnClickListener(tabClickListener);
		answerTab.setOnClickListener(tabClickListener);
		currentTab = questionTab;
		playButton.setOnClickListener(playClickListener);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new HotTopicSeekBarListener(this));
		// The question page shows only the resource name, in white (-1 is 0xFFFFFFFF as an ARGB
		// int).
		questionView = LayoutInflater.from(this).inflate(2130903108, null);
		resNameText = (TextView) questionView.findViewById(2131427526);
		resNameText.setText(resInfo.mResName);
		resNameText.setTextColor(-1);
		answerView = LayoutInflater.from(this).inflate(2130903080, null);
		answerText = (TextView) answerView.findViewById(2131427527);
		// When question.txt is missing, empty or unreadable, its URL is rebuilt from the part of
		// mUrlPrefix after "weeklyResource/" (15 characters), so a prefix ending in
		// weeklyResource/a/b gives urlBody a/b. The file is then downloaded into the resource's
		// own directory, which is created first if needed.
		if (!loadQuestionText()) {
			String urlBody = resInfo.mUrlPrefix.substring(resInfo.mUrlPrefix
					.indexOf("weeklyResource/") + 15);
			String questionPath = EnglishWeeklyApplication.resourceDir + File.separator
					+ resInfo.mResId + File.separator + "question.txt";
			String questionUrl = "http://resource.weekly.example/weeklyResource/"
					+ urlBody + File.separator + "question.txt";
			File questionDir = new File(EnglishWeeklyApplication.resourceDir
					+ File.separator + resInfo.mResId);
			if (!questionDir.exists()) {
				questionDir.mkdirs();
			}
			Downloader downloader = Downloader.getInstance();
			downloader.download(questionUrl, questionPath, new HotTopicDownloadCallback(this));
		}
		// Position 0 is the question view and position 1 the answer view, matching TAB_QUESTION
		// and TAB_ANSWER.
		pages = new ArrayList();
		pages.add(questionView);
		pages.add(answerView);
		pagerAdapter = new HotTopicPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new HotTopicPageChangeListener(this));
		// currentTab is pointed at the answer tab first, so selectTab's un-highlight step resets
		// the answer tab before the question tab is highlighted.
		currentTab = answerTab;
		viewPager.setCurrentItem(TAB_QUESTION);
		selectTab(TAB_QUESTION);
		// Auto-play fires only on Wi-Fi or with a local mp3; otherwise the button keeps its idle
		// image and the user is asked to start playback by hand.
		if (NetworkUtils.isWifi(this)) {
			handler.sendEmptyMessageDelayed(2, 500L);
		} else if (hasLocalAudio()) {
			handler.sendEmptyMessageDelayed(2, 500L);
		} else {
			playButton.setImageResource(2130837682);
			CustomToast.show(this, "非wifi环境，请手动播放音频", 1000);
		}
	}

	final void preparePlayback() {
		if (hasLocalAudio()) {
			this.playType = PlayType.SdCard;
			this.audioUrl = EnglishWeeklyApplication.resourceDir + File.separator
					+ resInfo.mResId + File.separator + "question.mp3";
		} else {
			this.playType = PlayType.Uri;
			this.audioUrl = resInfo.mUrlPrefix + File.separator
					+ "question.mp3";
		}
	}

	/**
	 * Returns true only when a non-empty local question.txt was read to the end. answerText is set
	 * in every case, so a missing file or a read failure leaves it empty rather than showing old
	 * text.
	 */
	private boolean loadQuestionText() {
		boolean success = false;
		questionText.delete(0, questionText.length());
		File file = new File(EnglishWeeklyApplication.resourceDir + File.separator
				+ resInfo.mResId + File.separator + "question.txt");
		// A zero-length file counts as missing, so onCreate downloads it again.
		if (file.exists() && file.length() > 0L) {
			try {
				BufferedReader bufReader = new BufferedReader(new FileReader(
						file));
				do {
					String dataString = bufReader.readLine();
					if (null == dataString) {
						break;
					}
					questionText.append(dataString);
					questionText.append("\r\n");
				} while (true);
				bufReader.close();
				success = true;
			} catch (IOException e) {
				questionText.delete(0, questionText.length());
				e.printStackTrace();
			}
		}
		answerText.setText(questionText.toString());
		return success;
	}

	/**
	 * Un-highlights the old tab, switches currentTab, then highlights it; TAB_EXTRA keeps the
	 * current tab, which is simply highlighted again.
	 */
	private void selectTab(int index) {
		setTabHighlight(false);
		switch (index) {
		case TAB_QUESTION:
			currentTab = questionTab;
			break;
		case TAB_ANSWER:
			currentTab = answerTab;
			break;
		case TAB_EXTRA:
			break;
		}
		setTabHighlight(true);
	}

	/**
	 * Applies the selected or unselected text color and background to currentTab only; callers
	 * change currentTab between a false call and a true call.
	 */
	private void setTabHighlight(boolean selected) {
		int textColor = Color.WHITE;
		int backgroundId = 2130837957;
		if (selected) {
			textColor = tabSelectedColor;
			backgroundId = 2130837958;
		}
		currentTab.setTextColor(textColor);
		currentTab.setBackgroundResource(backgroundId);
		return;
	}

	/**
	 * Stops the player with message 3 if one is attached, and dismisses the dialog so it does not
	 * outlive the window.
	 */
	protected void onDestroy() {
		Logger.debug("HotTopicActivity", "onDestroy;;;;");
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(3);
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * With the screen off, playback state is left untouched. Otherwise a load still in progress is
	 * abandoned by stopping the player and restoring the idle button, while audio that is already
	 * playing is toggled through the play button's listener.
	 */
	protected void onPause() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		if (!pm.isScreenOn()) {
			super.onPause();
		} else {
			if (playing && !paused) {
				if (loading) {
					if (playerHandler != null) {
						playerHandler.sendEmptyMessage(3);
					}
					playing = false;
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					loading = false;
					playButton.setImageResource(2130837682);
				} else {
					playButton.performClick();
				}
			}
			super.onPause();
			StatService.onPause(this);
		}
	}

	/**
	 * Forwards the call as message 1 and the hang-up as message 2, the same codes that
	 * resumePlayback and pausePlayback send.
	 */
	public void onPhoneCall() {
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(1);
		}
		super.onPhoneCall();
	}

	public void onHangUp() {
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(2);
		}
		super.onHangUp();
	}

	public byte activityId() {
		return 42;
	}

	/**
	 * The loading flag set at the end tells onPause to abandon the load rather than toggle play.
	 * GoldManager is notified on every start, including restarts.
	 */
	public final void startPlayback() {
		playing = true;
		paused = false;
		Message message = Message.obtain();
		message.what = 0;
		if (playerHandler != null) {
			playerHandler.sendMessage(message);
		}
		if (playType == PlayType.Uri) {
			((ResourceTask) EngineProvider.getInstance().getEngine((byte) 4)).cacheHotTopic(resInfo);
		}
		if (loadingDialog != null) {
			loadingDialog.show("正在加载中...", true);
		}
		loading = true;
		GoldManager.onResourcePlay();
	}

	public final void resumePlayback() {
		paused = true;
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(1);
		}
	}

	public final void pausePlayback() {
		paused = false;
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(2);
		}
	}

	private boolean hasLocalAudio() {
		File file = new File(EnglishWeeklyApplication.resourceDir + File.separator
				+ resInfo.mResId + File.separator + "question.mp3");
		return file.exists();
	}

	/**
	 * Enter animation 0 means none is played for the next screen; the early finish() in onCreate
	 * also goes through here.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(0, 2130968576);
	}
	
	/**
	 * Returning false lets Handler.handleMessage run as well, and for a plain Handler that method
	 * does nothing.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			loadQuestionText();
		} else if (msg.what == 2) {
			playButton.performClick();
		}
		return false;
	}
}
