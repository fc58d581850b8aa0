/*
 * Runs a two-round spoken dialogue exercise: recorded lines of a dialogue play one segment at a
 * time from a single MP3, and the learner speaks the other lines into a speech evaluation engine;
 * the roles then swap for a second round, and the averaged scores are shown and uploaded. A
 * background PlayThread prepares the shared MediaPlayer. startToPlay seeks to a sentence's start,
 * the seek-complete listener starts playback, and a 30 ms timer feeds onProgress, which pauses at
 * the sentence end and posts MSG_PLAY_STOP. Playback events and engine results are posted to
 * UIHandler, which advances currentTestIndex and alternates between playing and evaluating. The
 * run state (currentTestIndex, isFirstListen, isTesting, isEvaluating, beginPos/endPos and the
 * score and sound-id lists) is reset whenever a run restarts after a pause, a hang-up or a
 * finished report.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.DialogTestInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeSentenceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.component.CutDownDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.OralScoreDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.RoundProgressBarImageView;
import com.iflytek.elpmobile.englishweekly.ui.component.UserGuidePopupWindow;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.iflytek.elpmobile.weeklyframework.engines.AiETEngine;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParam;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Activity that drives the exercise and receives the evaluation engine's callbacks; results and
 * completion are forwarded to UIHandler as messages.
 */
@SuppressLint("HandlerLeak")
public class DialogTestActivity extends BaseActivity implements AiETEngine.IAiETCallBack {

	private static final String TAG = "DialogTestActivity";
	
	// 记录是否是第一次听
	private boolean isFirstListen = true;
	
	// 对话列表
	private List<DialogTestInfo> dialogList = new ArrayList<DialogTestInfo>();
	// 评分列表
	private List<EvalParam.EvalScore> evalScoreList = new ArrayList<EvalParam.EvalScore>();
	
	/**
	 * Index into dialogList of the sentence being played or evaluated; UIHandler increments it
	 * after each played or spoken sentence, and it is reset to 0 between rounds and on restarts.
	 */
	private int currentTestIndex = 0;
	
	// MP3 ID 列表 
	private List<String> mMp3IdList = new ArrayList<String>();
	
	// 是否正在测试
	private boolean isTesting = false;
	// 是否正在评测
	private boolean isEvaluating = false;
	
	// 播放线程
	private PlayThread playThread = null;
	
	// 是否播放器准备完毕可以播放
	private boolean playerPrepared = false;
	
	// 评测引擎类
	protected AiETEngine mEngine = null;
	
	// 返回键
	private ImageView backBtn;
	// 暂停键
	private ImageView pauseBtn;
	// 麦克键
	private ImageView micBtn;

	// 0.5秒内多次点击暂停按钮无效
	private static final long pausebtn_click_interval = 500;

	/**
	 * Time of the last accepted pause-button click. Being static, it is shared by every instance
	 * of this activity; a click within 500 ms of it is ignored.
	 */
	private static long first_click_pausebtn_time = 0;
	
	/**
	 * Shows the sentence after the current pair's first line; mRightDialog is hidden when there is
	 * no next sentence.
	 */
	private TextView mRightTxt;
	
	/**
	 * Shows the sentence at the head of the current pair and is moved forward as the dialogue
	 * advances.
	 */
	private TextView mLeftTxt;
	
	private RelativeLayout mRightDialog;
	
	//布局的整个信息包裹
	private SpokeResourceInfo mResInfo;
	
	// 倒数对话框
	private CutDownDialog mCutDownDialog = null;
	
	// 评测loading框
	private LoadingDialog mLoadingDialog = null;
	
	// 评测报告对话框
	private OralScoreDialog mScoreDialog = null;
	
	// 播放暂停按钮 
	private Drawable drawPlay;
	private Drawable drawStop;
	
	/**
	 * Left avatar ring: its progress tracks playback in the first round, and it holds the
	 * learner's picture in the second round.
	 */
	private RoundProgressBarImageView mHeadLeft;
	
	/**
	 * Right avatar ring: it holds the learner's picture in the first round and tracks playback in
	 * the second.
	 */
	private RoundProgressBarImageView mHeadRight;

	//标记是否有声音
	private boolean hasSound = false;

	/**
	 * Start and end of the segment being played, in milliseconds; when both are 0 no segment is
	 * active and onProgress does nothing.
	 */
	private int beginPos = 0;
	private int endPos = 0;
	/**
	 * Set by onPause so that onResume rebuilds the run from scratch; also stops a dismissed user
	 * guide from starting an evaluation.
	 */
	private boolean isPaused = false;
	/**
	 * Ten minutes in milliseconds (600000). The timer ignores positions at or above it, and the
	 * completion listener passes it so that any pending segment counts as finished.
	 */
	private final int MAX_PLAYER_CURRENT_POS = 10 * 60 * 1000;

	/**
	 * Created during activity construction on the main thread, so its messages are handled there.
	 */
	private UIHandler mUIHandler = new UIHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_dialogtest);
		
		mResInfo = (SpokeResourceInfo) getIntent().getExtras().get("info");
		
		if (mResInfo == null) {
			finish();
		} else {

			boolean isnetWorkAvilable = NetworkUtils.isnetWorkAvilable(this);
			// Without a network, confirming the message box closes the activity and nothing else
			// is initialised.
			if (!isnetWorkAvilable) {
				MessageBox.showInfo(this, "请检查您的网络~", new MessageBox.MessageBoxHandler() {
					
					@Override
					public void commandHandler() {
						DialogTestActivity.this.finish();
					}
				});
			} else {
				// initUI must run first because the other steps use its views. initList must fill
				// dialogList before initDialog reads sentences, and initSoundEnergyDrawlist
				// prepares the icons that onSoundEnergy indexes.
				initUI();
				initList();
				initSoundEnergyDrawlist();
				initDialog();
			}
		}
	}
	
	/**
	 * Binds the views and click handlers. The pause button's tag, not its image, records its
	 * state: "暂停" while playback runs, and "开始" while paused or idle.
	 */
	private void initUI() {
		((TextView)findViewById(R.id.title)).setText(mResInfo.mResName);
		
		backBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		pauseBtn = (ImageView) findViewById(R.id.dialog_mic_pause);
		pauseBtn.setTag("暂停");
		
		micBtn = (ImageView) findViewById(R.id.dialog_mic_btn);
		
		mRightTxt = (TextView) findViewById(R.id.dialog_text_right);
		
		mLeftTxt = (TextView) findViewById(R.id.dialog_text_left);
		
		mRightDialog = (RelativeLayout) findViewById(R.id.right_dialog);
		
		backBtn.setOnClickListener(clickListener);
		pauseBtn.setOnClickListener(clickListener);
		micBtn.setOnClickListener(clickListener);
		
		drawPlay = this.getResources().getDrawable(R.drawable.dialogtest_footer_play_selector);
		drawStop = this.getResources().getDrawable(R.drawable.footbar_paratalk_pause_selector);
		// Each drawable gets the other's intrinsic size as its bounds, so swapping them on
		// pauseBtn keeps the button the same size.
		drawStop.setBounds(0,0,drawPlay.getIntrinsicWidth(),drawPlay.getIntrinsicHeight());
		drawPlay.setBounds(0,0,drawStop.getIntrinsicWidth(),drawStop.getIntrinsicHeight());
		
		mHeadLeft  = (RoundProgressBarImageView) findViewById(R.id.dialog_head_left);
		mHeadRight = (RoundProgressBarImageView) findViewById(R.id.dialog_head_right);
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHeadBizHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			if(bitmap != null){
				if(isFirstListen){
					mHeadRight.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				}else{
					mHeadLeft.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				}
			}else{
				if(isFirstListen){
					mHeadRight.setBackgroundResource(R.drawable.ic_circle_head_default);
				}else{
					mHeadLeft.setBackgroundResource(R.drawable.ic_circle_head_default);
				}
			}
		};
	};
	
	
	/**
	 * Starts a run from the top: heads and texts, a new PlayThread to prepare the player, and the
	 * progress timer. The countdown's finish callback marks the run as testing and plays the first
	 * sentence.
	 */
	private void initDialog() {
		initDialogHead();
		initDialogContent();
		// The player is prepared off the main thread; startToPlay only seeks once the prepared
		// listener has set playerPrepared.
		playThread = new PlayThread();
		playThread.start();
		createTimer();
		// 倒数
		mCutDownDialog = new CutDownDialog(this, isFirstListen? 'B' : 'A');
		mCutDownDialog.show();
		mCutDownDialog.setListener(new CutDownDialog.CutdownListener() {
			
			@Override
			public void onFinishCutDown() {
				isTesting = true;
				startToPlay();
			}

			@Override
			public void onBackPress() {
				exit();
			}
		});
	}
	
	/**
	 * Does nothing for an empty dialogList. Otherwise it clears both rings and picks character
	 * images from the first sentence's charactor: 1 puts the woman on the right, 2 on the left,
	 * and other values leave the backgrounds as they are. A set avatar URL is then loaded
	 * asynchronously and replaces the learner's head.
	 */
	private void initDialogHead(){
		if(dialogList.size() != 0){
			mHeadRight.setProgress(0);
			mHeadLeft.setProgress(0);
			if(dialogList.get(0).charactor == 1){
				mHeadRight.setBackgroundResource(R.drawable.ic_dialogue_woman);
				mHeadLeft.setBackgroundResource(R.drawable.ic_dialogue_man);
			}else if(dialogList.get(0).charactor == 2){
				mHeadLeft.setBackgroundResource(R.drawable.ic_dialogue_woman);
				mHeadRight.setBackgroundResource(R.drawable.ic_dialogue_man);
			}
			String userHead = UserInfo.getInstance().getUserHead();
			if(!StringUtils.isEmpty(userHead)){
				ImageLoader.getInstance().loadImage(userHead, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// The loaded image goes through mHeadBizHandler; a failed or cancelled
						// load leaves the character image in place.
						Message msg = Message.obtain();
						msg.obj = BitmapUtils.toRoundBitmap(loadedImage);
						mHeadBizHandler.sendMessage(msg);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}else{
				// With no avatar URL, a null bitmap makes the handler show the default head.
				Message msg = Message.obtain();
				msg.obj = null;
				mHeadBizHandler.sendMessage(msg);
			}
		}
	}
	
	//初始化list
	private void initList(){
		dialogList.clear();
		// An empty sentence list closes the activity with a toast.
		if(mResInfo.sentenceInfos.size() == 0){
			CustomToast.showToast(this, "资源解析错误~", 1000);
			this.finish();
		}else{
			for (int i = 0; i < mResInfo.sentenceInfos.size(); i++) {
				DialogTestInfo dInfo = new DialogTestInfo();
				SpokeSentenceInfo senInfo = mResInfo.sentenceInfos.get(i);
				dInfo.content = senInfo.content;
				dInfo.charactor = senInfo.charactor;
				dInfo.startTime = senInfo.startTime;
				dInfo.endTime = senInfo.endTime;
				dInfo.sentenceId = senInfo.sentenceId;
				// Every entry carries the resource id as its questionId.
				dInfo.questionId = mResInfo.mResId;
				dialogList.add(dInfo);
			}
		}
	}
	
	/**
	 * Shows sentence 0 on the left and sentence 1 on the right. The exercise needs at least two
	 * sentences; with fewer it toasts and finishes, and reInitDialogContent relies on the same
	 * minimum.
	 */
	private void initDialogContent() {
		mRightDialog.setVisibility(View.VISIBLE);
		if(dialogList.size()>1){
			mLeftTxt.setText(dialogList.get(0).content);
			mRightTxt.setText(dialogList.get(1).content);
		}else{
			CustomToast.showToast(this, "对话内容获取失败~", 1000);
			finish();
		}
	}
	
	/**
	 * Converts the current sentence's startTime and endTime from seconds to milliseconds; for
	 * example, 1.25 and 3.8 give beginPos 1250 and endPos 3800. Playback starts in
	 * SeekCompleteListener once the seek completes. If the player is not prepared yet, only the
	 * bounds are stored.
	 */
	private void startToPlay() {
		beginPos = (int) ((dialogList.get(currentTestIndex).startTime)*1000);
		endPos =  (int) ((dialogList.get(currentTestIndex).endTime)*1000);
		if (mediaPlayer != null && playerPrepared) {
			mediaPlayer.seekTo(beginPos);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {	
			case R.id.imageViewGoBack:
				exit();
				break;
			case R.id.dialog_mic_btn:
				// Tapping the mic while evaluating stops the recording early. The mic stays
				// disabled until the next MSG_EVAL_START makes it clickable again.
				if (isEvaluating) {
					if (mEngine != null) {
						mEngine.stopEval();
						isEvaluating = false;
					}
					micBtn.setImageResource(R.drawable.btn_microplay_01);
					micBtn.setClickable(false);
				}
				break;
			case R.id.dialog_mic_pause:
				long current_time_of_click = System.currentTimeMillis();
				// Debounce: clicks within 500 ms of the last accepted one are dropped, so clicks
				// at 1000 and 1300 ms keep only the first.
				if (current_time_of_click - first_click_pausebtn_time < pausebtn_click_interval) {
					//0.5秒内再次点击按钮无效
					break;
				}
				first_click_pausebtn_time = current_time_of_click;
				// Tag "暂停" means playback is running, so the click pauses it and flips the tag and
				// icon. If pause() throws, the tag stays unchanged.
				if (pauseBtn.getTag().equals("暂停")) {
					if (mediaPlayer != null) {
						try {
							mediaPlayer.pause();
							pauseBtn.setTag("开始");
							pauseBtn.setImageDrawable(drawPlay);
						} catch (IllegalStateException e) {
						}
					}
				} else {
					pauseBtn.setTag("暂停");
					pauseBtn.setImageDrawable(drawStop);
					// No run in progress, for example after showScore: the scores and sound ids
					// are cleared and a new countdown starts a fresh first round.
					if(!isTesting) {
						evalScoreList.clear();
						mMp3IdList.clear();
						mCutDownDialog = new CutDownDialog(DialogTestActivity.this, isFirstListen? 'B' : 'A');
						ActivityManager activityManager = (ActivityManager) AppEngine.getInstance().getManager((byte) 0);
						// The countdown is shown only while the activity manager still holds this
						// activity.
						if (activityManager.containsActivity(DialogTestActivity.this.activityId())) {
							mCutDownDialog.show();
						}
						mCutDownDialog.setListener(new CutDownDialog.CutdownListener() {
							@Override
							public void onFinishCutDown() {
								isTesting = true;
								startToPlay();
							}

							@Override
							public void onBackPress() {
								exit();
							}
						});
						micBtn.setVisibility(View.VISIBLE);
						micBtn.setClickable(false);
					} else {
						// During a run this resumes the paused player, and the timer carries on
						// tracking the same segment.
						if (mediaPlayer != null) {
							mediaPlayer.start();
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Stops the timer and player and releases the engine before finishing, so no playback or
	 * recording continues after the activity closes.
	 */
	private void exit() {
		closePlayer();
		releaseEvalEngine();
		finish();
	}

	@Override
	public void onStartEval(int type, String json) {
		if(mEngine == null){
			mEngine = new AiETEngine(this, UserInfo.getInstance().getUserId());
			mEngine.setListen(this);
		}
		if (null != json) {
			hasSound = false;
			// Each recording gets a new 32-character id (a UUID without hyphens); onEvalResult
			// collects these ids for the upload.
			String sndId = UUID.randomUUID().toString().replaceAll("-", "");
			// A failed start is reported as MSG_EVAL_END so the dialogue advances instead of
			// stalling; a successful start enables the mic through MSG_EVAL_START.
			isEvaluating = mEngine.startEval(EvalParam.getEvalParam(type, sndId), EvalParam.getTextFromJson(type, json));
			if (!isEvaluating) {
				Logger.d(TAG, "starteval error");
				Message msg = Message.obtain();
				msg.what = UIHandler.MSG_EVAL_END;
				mUIHandler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = UIHandler.MSG_EVAL_START;
				mUIHandler.sendMessage(msg);
			}
		}
		// firstSpoken is reported on every call, even when no evaluation starts.
		RewardsManage.firstSpoken(this);
	}

	@Override
	public void onRecordBegin(Object e) {
		Logger.d(TAG,"DialogTestActivity:onRecordBegin");
		// Keeps the screen on while recording; onRecordEnd clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onRecordEnd(Object e) {
		Logger.d(TAG,"DialogTestActivity:onRecordEnd");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onEvent(SEResultParserEn.ResultStatus rs) {
		
	}

	/**
	 * Modifies the passed ResultScore in place. If the overall score is not positive, each
	 * dimension is rebuilt as the mean of the per-sentence scores, so sentence totals 3.0 and 4.0
	 * give 3.5; an empty sentence list gives zeros. Each score is then multiplied by 20 and
	 * rounded up, so 3.5 becomes 70 and 4.21 becomes 85.
	 */
	private EvalParam.EvalScore parseScore(SEResultParserEn.ResultScore e){
		if (e.TotalScore <= 0.0) {
			double total = 0.0;
			double fluency = 0.0;
			double integrity = 0.0;
			double accuracy = 0.0;
			for (SEResultParserEn.SentenceScore sen : e.Sentences) {
				total += sen.TotalScore;
				fluency += sen.FluencyScore;
				integrity += sen.IntegrityScore;
				accuracy += sen.AccuracyScore;
			}
			if (e.Sentences.size() > 0) {
				e.TotalScore = total / e.Sentences.size();
				e.FluencyScore = fluency / e.Sentences.size();
				e.IntegrityScore = integrity / e.Sentences.size();
				e.AccuracyScore = accuracy / e.Sentences.size();
			} else {
				e.TotalScore = 0.0;
				e.FluencyScore = 0.0;
				e.IntegrityScore = 0.0;
				e.AccuracyScore = 0.0;
			}
		}
		int intTotal = 0;
		int intFluency = 0;
		int intIntegrity = 0;
		int intAccuracy = 0;
		try {
			intTotal = (int) Math.ceil(e.TotalScore * 20);
			intFluency = (int) Math.ceil(e.FluencyScore * 20);
			intIntegrity = (int) Math.ceil(e.IntegrityScore * 20);
			intAccuracy = (int) Math.ceil(e.AccuracyScore * 20);
		} catch (Exception e2) {
		}
		return new EvalParam.EvalScore(intTotal, intFluency, intIntegrity, intAccuracy);
	}
	
	@Override
	public void onEvalResult(String sndid, SEResultParserEn.ResultScore e) {
		// Scores and sound ids are appended in matching order. MSG_REFRESH_SCORE only acts once
		// MSG_END_TEST has shown the loading dialog, so results that arrive mid-dialogue are only
		// collected.
		Logger.d(TAG,"DialogTestActivity:onEvalResult,sndid=" + sndid + ",eval score="+e.TotalScore);
		Message msg = Message.obtain();
		msg.what = UIHandler.MSG_REFRESH_SCORE;
		mUIHandler.sendMessage(msg);
		evalScoreList.add(parseScore(e));
		mMp3IdList.add(sndid);
		long recordDuration = 0;
		// The last sentence's EndPos is taken as the recording length. Integer division by 1000
		// drops the remainder, so 2499 gives 2, while 999 gives 0 and is not reported.
		for (SEResultParserEn.SentenceScore info : e.Sentences) {
			recordDuration = info.EndPos;
		}
		Logger.d(TAG, "record time = " + recordDuration);
		recordDuration = recordDuration/1000;
		if (recordDuration > 0) {
			RewardsManage.recordTime(String.valueOf(recordDuration), this);
		}
	}

	@Override
	public void onSoundEnergy(int level) {
		if (isEvaluating) {
			int index = 0;
			if (level >= 5) {
				index = 2;
			} else if (level >= 3) {
				index = 1;
			}
			micBtn.setImageDrawable(mSoundEnergyDrawableList.get(index));
			if (hasSound == false && level > 2) {
				hasSound = true;
			}
		}
	}

	@Override
	public void onCancelSpeech() {

	}

	@Override
	public void onCompleteLearn(SpeechRecordError speechRecordError, int errCode, String error) {
		Logger.d(TAG,"DialogTestActivity:onCompleteLearn,error code"+errCode+",error message:"+error);
		if (errCode != 0) {
			if (mLoadingDialog != null) {
				if (hasSound == false) {
					evalScoreList.add(new EvalParam.EvalScore());
					Message msg = Message.obtain();
					msg.what = UIHandler.MSG_REFRESH_SCORE;
					mUIHandler.sendMessage(msg);
					return;
				}
				Message msg = Message.obtain();
				msg.what = UIHandler.MSG_EVAL_ERROR;
				msg.obj = error;
				mUIHandler.sendMessage(msg);
				return;
			} else if (errCode ==20001) {
				Message msg = Message.obtain();
				msg.what = UIHandler.MSG_NETWORK_UNAVIABLE;
				mUIHandler.sendMessage(msg);
				return;
			} else if (errCode == 10111) {
				Message msg = Message.obtain();
				msg.what = UIHandler.MSG_ENGINE_INIT_ERROR;
				mUIHandler.sendMessage(msg);
				return;
			}
			if (hasSound == false) {
				evalScoreList.add(new EvalParam.EvalScore());
			}
		}
		isEvaluating = false;
		Message endMsg = Message.obtain();
		endMsg.what = UIHandler.MSG_EVAL_END;
		mUIHandler.sendMessage(endMsg);
	}

	@Override
	public void onPendingLearnNext(String lastsndid) {
	}

	@Override
	public void onTrackSentence(String sen) {
	}
	
	//=================================================以下为内部逻辑=========================
	private MediaPlayer mediaPlayer;	// 播放器
	/**
	 * Prepares the shared mediaPlayer for the resource's MP3 on a background thread, so the
	 * blocking prepare() call stays off the UI thread.
	 */
	class PlayThread extends Thread {
		private MediaPreparedListener mMediaPreparedListener = new MediaPreparedListener();
		private SeekCompleteListener mSeekCompleteListener = new SeekCompleteListener();
		
		@Override
		public void run() {
			String filePath = BaseGlobalVariablesUtil.getResourcePath() + File.separator + mResInfo.mResId+File.separator+mResInfo.MP3_FILE_NAME;
			File mp3File = new File(filePath);
			try {
				if(mediaPlayer != null){
					// A player left over from an earlier run is reset so that a new data source
					// can be set.
					mediaPlayer.reset();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			try {
				mediaPlayer.setDataSource(filePath);
			} catch (IOException e) {
				e.printStackTrace();
				// A file that cannot be opened is deleted. The player then stays idle, prepare()
				// throws, and MSG_START_ERROR closes the activity.
				mp3File.delete();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			try {
				mediaPlayer.setOnPreparedListener(mMediaPreparedListener);
				mediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer arg0) {
						// If the file ends before endPos, passing the ten-minute maximum makes
						// onProgress close the segment.
						onProgress(MAX_PLAYER_CURRENT_POS);
					}
				});
				mediaPlayer.prepare();
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = UIHandler.MSG_START_ERROR;
				mUIHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
		
		private final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	
			@Override
			public void onPrepared(MediaPlayer mp) {
				playerPrepared = true;
			}
		}
		
		private final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Every seek from startToPlay ends here. Playback starts from beginPos and
				// MSG_PLAY_START is sent, or MSG_PLAY_ERROR if start() is not allowed in the
				// player's current state.
				Message msg = Message.obtain(); 
				try {
					mp.start();
					msg.what = UIHandler.MSG_PLAY_START;
				} catch (IllegalStateException e) {
					msg.what = UIHandler.MSG_PLAY_ERROR;
				}
				mUIHandler.sendMessage(msg);

			}

		}
	}

	/**
	 * Main-thread state machine for the run. MSG_PLAY_STOP, MSG_EVAL_END and MSG_END_TEST move it
	 * forward, and some cases call handleMessage directly to carry on within the same pass.
	 */
	private class UIHandler extends Handler {
		public static final int MSG_PLAY_START = 0;
		public static final int MSG_PLAY_STOP = 1;
		public static final int MSG_PLAY_ERROR = 2;
		public static final int MSG_EVAL_START = 3;
		public static final int MSG_EVAL_END = 4;
		public static final int MSG_EVAL_ERROR = 5;
		public static final int MSG_END_TEST = 6;
		public static final int MSG_REFRESH_SCORE = 7;
		public static final int MSG_NETWORK_UNAVIABLE = 8;
		public static final int MSG_ENGINE_INIT_ERROR = 9;
		public static final int MSG_START_ERROR=10;
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAY_START:
				// 显示暂停按钮
				pauseBtn.setVisibility(View.VISIBLE);
				// Playback is running, so the mic shows its idle icon and cannot be tapped.
				micBtn.setImageResource(R.drawable.btn_microplay_01);
				micBtn.setClickable(false);
				break;
			// After the toast, a playback error continues as MSG_PLAY_STOP, so the dialogue still
			// advances.
			case MSG_PLAY_ERROR:
				CustomToast.showToast(DialogTestActivity.this, "加载失败", 1000);
			case MSG_PLAY_STOP:
				pauseBtn.setVisibility(View.GONE);
				// After a played sentence, the next one belongs to the learner.
				currentTestIndex++;
				if (currentTestIndex < dialogList.size()) {
					pauseBtn.setTag("暂停");
					pauseBtn.setImageDrawable(drawStop);
					// In the second round the learner's sentence is on the left and the texts move
					// forward here; in the first round MSG_EVAL_END has already moved them.
					if (isFirstListen) {
						//不改变录音的数值
					} else {
						mLeftTxt.setText(dialogList.get(currentTestIndex).content);
						if (currentTestIndex < dialogList.size() - 1) {
							mRightDialog.setVisibility(View.VISIBLE);
							mRightTxt.setText(dialogList.get(currentTestIndex + 1).content);
						}else{
							mRightDialog.setVisibility(View.GONE);
						}
					}
					// On first use, a guide popup is shown over the mic, and evaluation starts
					// only when it is dismissed, unless the activity was paused meanwhile. The
					// preference is then cleared, so later sentences start at once.
					if (PreferencesUtil.getBoolean("key_firstUseDialogTest", true)) {
						userGuide = UserGuidePopupWindow.create(DialogTestActivity.this, 3);
						userGuide.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								if (!isPaused) {
									onStartEval(1, dialogList.get(currentTestIndex).content);
								}
							}
						});
						userGuide.showAtLocation(micBtn, Gravity.TOP, 0 , 0);
						PreferencesUtil.commit("key_firstUseDialogTest", false);
					} else {
						onStartEval(1, dialogList.get(currentTestIndex).content);
					}
				} else {
					// The first round ended on a played sentence: roles switch, texts and heads
					// are reset, and after a new countdown the learner speaks sentence 0.
					if (isFirstListen) {
						isFirstListen = false;
						// 切换听力
						initDialogHead();
						reInitDialogContent();
						mCutDownDialog = null;
						mCutDownDialog = new CutDownDialog(DialogTestActivity.this, isFirstListen? 'B' : 'A');
						ActivityManager activityManager = (ActivityManager) AppEngine.getInstance().getManager((byte) 0);
						if (activityManager.containsActivity(DialogTestActivity.this.activityId())) {
							mCutDownDialog.show();
						}
						mCutDownDialog.setListener(new CutDownDialog.CutdownListener() {
							@Override
							public void onFinishCutDown() {
								isTesting = true;
								currentTestIndex = 0;
								onStartEval(1, dialogList.get(currentTestIndex).content);
							}

							@Override
							public void onBackPress() {
								exit();
							}
						});
					} else {
						// 显示加载框等待评分显示出来
						Message endMsg = Message.obtain();
						// End of the second round: the report step runs within this same call.
						endMsg.what = UIHandler.MSG_END_TEST;
						handleMessage(endMsg);
					}
				}
				break;
			case MSG_EVAL_START:
				// Recording has started: the mic can be tapped to stop early, and both progress
				// rings are cleared.
				micBtn.setVisibility(View.VISIBLE);
				micBtn.setClickable(true);
				pauseBtn.setVisibility(View.GONE);
				mHeadLeft.setProgress(0);
				mHeadRight.setProgress(0);
				break;
			case MSG_EVAL_ERROR:
				// Acts only while waiting for the final report, where an evaluation error abandons
				// the exercise.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismissDialog();
					mLoadingDialog = null;
					CustomToast.showToast(DialogTestActivity.this, "评测失败~", 1000);
					finish();
				}
				break;
			case MSG_EVAL_END:
				micBtn.setImageResource(R.drawable.btn_microplay_01);
				micBtn.setClickable(false);
				// After the learner's sentence, the next one is played. In the first round the
				// texts shift so the played sentence is on the left and the learner's next one is
				// on the right.
				currentTestIndex++;
				if (currentTestIndex < dialogList.size()) {
					if (isFirstListen) {
						mLeftTxt.setText(dialogList.get(currentTestIndex).content);
						if (currentTestIndex < dialogList.size() - 1) {
							mRightDialog.setVisibility(View.VISIBLE);
							mRightTxt.setText(dialogList.get(currentTestIndex + 1).content);
						} else {
							mRightDialog.setVisibility(View.GONE);
						}
					}
					startToPlay();
				} else {
					// The first round ended on a learner sentence: same role switch as in
					// MSG_PLAY_STOP, except currentTestIndex is reset before the countdown rather
					// than in its callback.
					if (isFirstListen) {
						isFirstListen = false;
						currentTestIndex = 0;
						initDialogHead();
						reInitDialogContent();
						mCutDownDialog = null;
						mCutDownDialog = new CutDownDialog(DialogTestActivity.this, isFirstListen? 'B' : 'A');
						ActivityManager activityManager = (ActivityManager) AppEngine.getInstance().getManager((byte) 0);
						if (activityManager.containsActivity(DialogTestActivity.this.activityId())) {
							mCutDownDialog.show();
						}
						mCutDownDialog.setListener(new CutDownDialog.CutdownListener() {
							@Override
							public void onFinishCutDown() {
								isTesting = true;
								onStartEval(1, dialogList.get(currentTestIndex).content);
							}

							@Override
							public void onBackPress() {
								exit();
							}
						});
					} else {
						// 显示加载框等待评分显示出来
						Message endMsg = Message.obtain();
						endMsg.what = UIHandler.MSG_END_TEST;
						mUIHandler.handleMessage(endMsg);
					}
				}
				break;
			case MSG_END_TEST:
				// The loading dialog signals to MSG_REFRESH_SCORE and onCompleteLearn that the
				// report phase has begun. With no evaluation still running the report is built
				// now; otherwise the pending evaluation's callback triggers it.
				showLoadingDialog();
				mHeadRight.setProgress(0);
				mHeadLeft.setProgress(0);
				if (!isEvaluating) {
					//直接进入MSG_REFRESH_SCORE
					Message scoreMsg = Message.obtain();
					scoreMsg.what = UIHandler.MSG_REFRESH_SCORE;
					mUIHandler.handleMessage(scoreMsg);
				}
				break;
			case MSG_REFRESH_SCORE:
				// Ignored until the loading dialog exists. Averages the scores with integer
				// division, so totals 85, 90 and 78 give 253 / 3 = 84. It then shows the report,
				// joins the sound ids with "/" (ids a and b give "a/b") and uploads the average.
				// With no scores it toasts and finishes.
				if (mLoadingDialog != null) {
					if (evalScoreList.isEmpty() == false) {
						int averageTotal = 0;
						int averageFluency = 0;
						int averageIntegrity = 0;
						int averageAccuracy = 0;
						StringBuffer allMp3id = new StringBuffer();
						for (EvalParam.EvalScore score : evalScoreList) {
							averageTotal += score.getTotalScore();
							averageFluency += score.getFluencyScore();
							averageIntegrity += score.getIntegrityScore();
							averageAccuracy += score.getAccuracyScore();
						}
						if (evalScoreList.size() > 0) {
							averageTotal /= evalScoreList.size();
							averageFluency /= evalScoreList.size();
							averageIntegrity /= evalScoreList.size();
							averageAccuracy /= evalScoreList.size();
						}
						showScore(new EvalParam.EvalScore(averageTotal, averageFluency, averageIntegrity,averageAccuracy));
						int count = 0;
						for (String id : mMp3IdList) {
							if (count == 0) {
								allMp3id.append(id);
							} else {
								allMp3id.append("/" + id);
							}
							count++;
						}
						if(evalScoreList.size()>0){
							//提交到服务器去
							saveRecordSave(String.valueOf(mResInfo.mResId),String.valueOf(averageTotal),allMp3id.toString(),"");
						}
						RewardsManage.record(String.valueOf(averageTotal), DialogTestActivity.this);
						evalScoreList.clear();
					} else {
						CustomToast.showToast(DialogTestActivity.this,"评测失败~", 1000);
						mLoadingDialog.dismissDialog();
						mLoadingDialog = null;
						finish();
					}
				}
				break;
			case MSG_NETWORK_UNAVIABLE:
				// The box is shown only while the activity is running; confirming it exits.
				if (isRunning()) {
					MessageBox.showInfo(DialogTestActivity.this, "请检查您的网络~", new MessageBox.MessageBoxHandler() {

						@Override
						public void commandHandler() {
							exit();
						}
					});
				}
				break;
			case MSG_ENGINE_INIT_ERROR:
				// Retries the current sentence with a new start request.
				onStartEval(1, dialogList.get(currentTestIndex).content);
				break;
			case MSG_START_ERROR:
				// The player could not be prepared, so the exercise cannot run.
				CustomToast.showToast(DialogTestActivity.this, "启动失败~~", 1000);
				finish();
				break;
			}
		}
	}
	
	//听力 说的音量处理
	private List<Drawable> mSoundEnergyDrawableList;
	/**
	 * Icons for low, medium and high volume, in the order onSoundEnergy indexes them.
	 */
	private void initSoundEnergyDrawlist() {
		mSoundEnergyDrawableList = new ArrayList<Drawable>();
		Resources resources = getResources();
		mSoundEnergyDrawableList.add(resources.getDrawable(R.drawable.btn_microplay_02));
		mSoundEnergyDrawableList.add(resources.getDrawable(R.drawable.btn_microplay_03));
		mSoundEnergyDrawableList.add(resources.getDrawable(R.drawable.btn_microplay_04));
	}
	
	// ======================================显示报告加载框等======================
	private void showScore(EvalParam.EvalScore score) {
		// Closes the loading dialog, shows the report and resets the run to a fresh first round
		// showing sentences 0 and 1. After 800 ms the pause button shows tag "开始", so tapping it,
		// or the report's once-more button that clicks it, starts a new run.
		if(mLoadingDialog != null) {
			mLoadingDialog.dismissDialog();
			mLoadingDialog = null;
		}
		showScoreDialog(score);
		currentTestIndex = 0;
		isFirstListen = true;
		isTesting = false;
		initDialogHead();
		initDialogContent();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pauseBtn.setTag("开始");
				pauseBtn.setImageDrawable(drawPlay);
				pauseBtn.setVisibility(View.VISIBLE);
				micBtn.setVisibility(View.GONE);
			}
		}, 800);
	}
	
	/**
	 * Replaces any existing loading dialog; MSG_REFRESH_SCORE, MSG_EVAL_ERROR and onCompleteLearn
	 * check whether it exists.
	 */
	private void showLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismissDialog();
		}
		mLoadingDialog = new LoadingDialog(DialogTestActivity.this);
		mLoadingDialog.showDialog("评测中...");
	}
	
	/**
	 * The once-more button reuses pauseBtn's click handler; the back button closes the activity.
	 */
	private void showScoreDialog(EvalParam.EvalScore score) {
		if (mScoreDialog != null) {
			mScoreDialog.dismiss();
		}
		mScoreDialog = new OralScoreDialog.Builder(this).setTotal(score.getTotalScore())
				.setIntegrity(score.getIntegrityScore()).setFluency(score.getFluencyScore())
				.setAccuracy(score.getAccuracyScore())
				.setOnceMoreClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						pauseBtn.performClick();
					}
				}).setBackClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}).create();
		mScoreDialog.show();
	}
	
	// ======================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key exits and reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Tears down the dialogs, timer, player and engine without finishing, so initDialog can
	 * rebuild the run. The guide's dismiss listener is removed first so that dismissing it does
	 * not start an evaluation.
	 */
	private void exitAll() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismissDialog();
			mLoadingDialog = null;
		}
		if(mScoreDialog != null){
			mScoreDialog.dismiss();
			mScoreDialog = null;
		}
		if(mCutDownDialog != null){
			mCutDownDialog.dismiss();
			mCutDownDialog = null;
		}
		closePlayer();
		releaseEvalEngine();
		if (userGuide != null) {
			userGuide.setOnDismissListener(null);
			userGuide.dismiss();
			userGuide = null;
		}
	}
	
	@Override
	public void onPhoneCall() {
		super.onPhoneCall();
		// An incoming call discards the current run.
		exitAll();
	}
	
	@Override
	public void onHangUp() {
		super.onHangUp();
		exitAll();
		// After the call the run restarts from the first round; the pauseBtn check skips the
		// restart when initUI never ran.
		currentTestIndex = 0;
		isTesting = false;
		isFirstListen = true;
		evalScoreList.clear();
		mMp3IdList.clear();
		if (pauseBtn != null) {
			initDialog();
		}
	}
	
	/**
	 * Shows sentences 0 and 1 for the second round; it needs at least two sentences, which
	 * initDialogContent enforces.
	 */
	private void reInitDialogContent() {
		currentTestIndex = 0;
		mLeftTxt.setText(dialogList.get(currentTestIndex).content);
		mRightDialog.setVisibility(View.VISIBLE);
		mRightTxt.setText(dialogList.get(currentTestIndex+1).content);
	}
	
	
	/**
	 * Sends the resource's average score and joined sound ids through the network manager; success
	 * and failure are both ignored.
	 */
	private void saveRecordSave(String resId,String score,String mp3Id,String scoreJosn){
		NetworkManager nManager = (NetworkManager)AppEngine.getInstance().getManager((byte)1);
		nManager.setRecordScore(UserInfo.getInstance().getUserId(), resId, score, mp3Id, scoreJosn,new ResponseHandler.saveRecordScoreHandler() {
			
			@Override
			public void onSaveScoreSuccess() {
			}
			
			@Override
			public void onSaveScoreFailed(String msg) {
			}
		});
	}
	
	private Timer mTimer = null;
	private TimerTask mProgressTask = null;
	private final String PORGRESS_SYNC = "progressSync";
	/**
	 * Polls the player every 30 ms after a 50 ms delay, on the Timer's own thread. Only positions
	 * strictly between 0 and ten minutes reach onProgress, so a position that failed to read and
	 * stayed 0 is skipped.
	 */
	private void createTimer() {
		mTimer = new Timer();
		mProgressTask = new TimerTask() {
			@Override
			public void run() {
				if(mediaPlayer != null){
					int currentPos = 0;
					try {
						currentPos = mediaPlayer.getCurrentPosition();
					} catch (Exception e) {}
					if(currentPos>0 && currentPos<MAX_PLAYER_CURRENT_POS){
						onProgress(currentPos);
					}
				}
			}
		};
		mTimer.schedule(mProgressTask, 50, 30);
	}
	
	/**
	 * Cancels both the task and the timer; the next createTimer makes a new pair.
	 */
	private void cancelTimer() {
		if (mProgressTask != null) {
			mProgressTask.cancel();
			mProgressTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
	
	/**
	 * 停止播放器并释放所有资源
	 */
	private void closePlayer() {
		// The timer is cancelled first so that its task stops reading mediaPlayer before the
		// player is released and set to null. A playing player is stopped and an idle one reset,
		// and either one is released; if an IllegalStateException is thrown, mediaPlayer stays
		// set.
		cancelTimer();
		if (playThread != null) {
			playThread.interrupt();
			playThread = null;
		}
		synchronized (this) {
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				} else if(mediaPlayer != null) {
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 释放评测资源
	 */
	private void releaseEvalEngine() {
		// Aborts any evaluation in progress before releasing the engine; onStartEval creates a new
		// engine on the next use.
		if (mEngine != null) {
			mEngine.terminateEval();
			isEvaluating = false;
			mEngine.releaseEngine();
			mEngine = null;
		}
	}
	
	/**
	 * Called from the timer thread and the completion listener, serialised on one lock. Reaching
	 * endPos pauses playback, clears the segment so later ticks do nothing, fills the playing
	 * head's ring and posts MSG_PLAY_STOP. Otherwise the ring shows the share played: beginPos
	 * 2000, endPos 6000 and position 3000 give 1000 * 100 / 4000 = 25. The playing head is the
	 * left one in the first round and the right one in the second.
	 */
	private void onProgress(int currentPos) {
		synchronized (PORGRESS_SYNC) 
		{
			
			if (beginPos == 0 && endPos == 0) {
				return;
			}
			
			if (currentPos >= endPos) {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
				beginPos = 0;
				endPos = 0;
				if(isFirstListen){
					mHeadLeft.setProgress(100);
				}else{
					mHeadRight.setProgress(100);
				}
				Message msg = Message.obtain();
				msg.what = UIHandler.MSG_PLAY_STOP;
				mUIHandler.sendMessage(msg);
			} else {
				int total = endPos - beginPos;
				int progress;
				if (total <= 0) {
					progress = 100;
				} else {
					progress = (currentPos - beginPos) * 100 / total;
				}
				if(isFirstListen){
					mHeadLeft.setProgress(progress);
					mHeadRight.setProgress(0);
				}else{
					mHeadLeft.setProgress(0);
					mHeadRight.setProgress(progress);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Only after a pause: onPause tore everything down, so the run restarts as a fresh first
		// round.
		if (isPaused) {
			currentTestIndex = 0;
			isTesting = false;
			isFirstListen = true;
			evalScoreList.clear();
			mMp3IdList.clear();
			isPaused = false;
			if (pauseBtn != null) {
				initDialog();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Setting isPaused before exitAll lets onResume rebuild the run; the current run is
		// discarded.
		isPaused = true;
		exitAll();
	}

	@Override
	public byte activityId() {
		// Identifier under which this activity is registered; it is checked with
		// ActivityManager.containsActivity before a countdown is shown.
		return 16;
	}

	// 引导页
	private UserGuidePopupWindow userGuide;
}
