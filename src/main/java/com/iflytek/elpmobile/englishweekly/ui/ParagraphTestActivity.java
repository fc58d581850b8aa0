/*
 * Runs a spoken-paragraph test: a bundled HTML page in a WebView shows the text, and an engine
 * records and scores the learner's reading. The page calls into this activity through the JS
 * bridge and the adapters (onLoadCompleted, onStartEval, setSynthText, setLocalScore), while
 * engine callbacks (onRecordBegin, onSoundEnergy, onRecordEnd, onCompleteLearn) drive the mic
 * button, the keep-screen-on flag and the dialogs. Results and errors are posted to mUIHandler so
 * that the score dialog and toasts are shown from its handler. The flags isRecording and
 * endThisTime are shared by the mic button, the callbacks and the lifecycle code. Pausing (except
 * when isGold is set) tears everything down through exitAll, and resuming rebuilds the engine and
 * the web view.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.engine.talkadapter.communicate.CommunicateAdapter;
import com.iflytek.elpmobile.englishweekly.engine.talkadapter.communicate.ICommunicateMethod;
import com.iflytek.elpmobile.englishweekly.engine.talkadapter.recorder.JSRecorderAdapter;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.base.WebViewPage;
import com.iflytek.elpmobile.englishweekly.ui.component.OralScoreDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.UserGuidePopupWindow;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.FileDownloader;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.iflytek.elpmobile.weeklyframework.engines.AiETEngine;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParam;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphTestActivity extends BaseActivity implements ICommunicateMethod, AiETEngine.IAiETCallBack {

	/**
	 * Id made in onStartEval for each evaluation run; setLocalScore sends it to the server
	 * together with the score.
	 */
	private String mMp3Id = null;
	/**
	 * Cleared at the start of each evaluation and set once a sound energy above 2 is reported
	 * while recording; it separates silence from a failed or zero-scored answer.
	 */
	private boolean hasSound = false;
	/**
	 * Path of the TTS file under the resource folder for this resource; jsGetTTSUrl prefers it
	 * once the file exists.
	 */
	private String localTTSUrl = "";
	private String webTTSUrl = "";
	
	private WebViewPage mWebPage;
	private LoadingDialog mLoadingDialog;
	private OralScoreDialog mScoreDialog;
	private SpokeResourceInfo mResInfo;
	private View mLoadingErrorView;
	private TextView mTitle;
	private ImageView backBtn;
	private LinearLayout mWebviewLayout;
	private ImageView micBtn;

	private CommunicateAdapter mCommunicateAdapter;
	
	/**
	 * Text set by the page through setSynthText; the mic button passes it to onStartEval as the
	 * evaluation text.
	 */
	protected String mSynthText = null;
	protected JSRecorderAdapter mRecorderAdapter = null;
	protected AiETEngine mEngine = null;

	private List<Drawable> msetSoundEnergyDrawableList;
	
	private boolean isRecording = false;
	/**
	 * 用于只点击一次的那种情况
	 */
	private boolean endThisTime = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paratalk);

		// The engine has to exist before initUI, because initWebView hands it to the
		// JSRecorderAdapter.
		mEngine = new AiETEngine(this, UserInfo.getInstance().getUserId());
		mResInfo = (SpokeResourceInfo) getIntent().getExtras().get("info");
		localTTSUrl = BaseGlobalVariablesUtil.getResourcePath() + File.separator
				+ mResInfo.mResId + File.separator + mResInfo.TTS_FILE_NAME;
		// Keeps only the part of the URL prefix after "weeklyResource/" and appends it and the TTS
		// file name to a fixed host, giving the remote TTS URL.
		String tempStr = mResInfo.mUrlPrefix.substring(mResInfo.mUrlPrefix.indexOf("weeklyResource/") + "weeklyResource/".length());
		String encode_url = "http://resource.example/weeklyResource/" + tempStr + "/" + mResInfo.TTS_FILE_NAME;
		
		webTTSUrl = encode_url;
		// The user guide is shown only on the first visit; onWindowFocusChanged clears this flag
		// in the preferences.
		shouldShowUserGuide = PreferencesUtil.getBoolean("key_firstUseParaphTest", true);
		initUI();

		// Without a network the activity shows a message and closes when the user confirms it.
		if(!NetworkUtils.isnetWorkAvilable(this))
		MessageBox.showInfo(this, "请检查您的网络~", new MessageBox.MessageBoxHandler() {
			@Override
			public void commandHandler() {
				finish();
			}
		});
	}

	private void initUI() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(mResInfo.mResName);

		backBtn = (ImageView) findViewById(R.id.imageViewGoBack);

		mWebviewLayout = (LinearLayout) findViewById(R.id.para_talk_webview);

		micBtn = (ImageView) findViewById(R.id.para_mic_btn);
		mLoadingErrorView = (View) findViewById(R.id.loading_web_error);
		
		micBtn.setOnClickListener(clickListener);
		mLoadingErrorView.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
		initWebView();
		initSoundEnergyDrawlist();
	}
	
	/**
	 * Any message from the WebViewPage, whatever its what value, swaps the web view for the error
	 * view; tapping the error view reloads the page.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mLoadingErrorView.setVisibility(View.VISIBLE);
			mWebviewLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Called again from onResume and onHangUp. Each call builds a new page and new adapters bound
	 * to the current mEngine, so callers must create the engine first. removeAllViews drops the
	 * old page before the new one is added.
	 */
	private void initWebView() {
		mWebPage = new WebViewPage(this, null, null, mHandler);
		mCommunicateAdapter = new CommunicateAdapter(this,
				mWebPage.getWebView());
		mCommunicateAdapter.setCommunicateListener(this);
		mRecorderAdapter = new JSRecorderAdapter(mWebPage.getWebView(), mEngine);
		mRecorderAdapter.setListen(this);
		mWebPage.setLoadingText("正在加载...");
		// Exposes this activity to the page as "EnglishWeekly", so the page can call the
		// @JavascriptInterface methods.
		mWebPage.getWebView().addJavascriptInterface(this, "EnglishWeekly");
		
		mWebPage.startLoad("file:///android_asset/HtmlModel/paragraph_oral.html");

		// add to layout
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mWebviewLayout.removeAllViews();
		mWebviewLayout.addView(mWebPage, chilidLp);
	}
	
	/**
	 * Called by the page to find the TTS audio. With no SD card it returns the remote URL. If the
	 * local file is already there it returns that path. Otherwise it starts a download to the
	 * local path and returns the remote URL for now, so a later call finds the local file once it
	 * is written.
	 */
	@JavascriptInterface
	public String jsGetTTSUrl() {
		if(!OSUtils.IsSdCardMounted())
			return webTTSUrl;
		if(new File(localTTSUrl).exists())
			return localTTSUrl;
		FileDownloader fileDownloader = new FileDownloader(mResInfo.mResId, webTTSUrl, localTTSUrl, null);
		fileDownloader.startDownload();
		return webTTSUrl;
	}
	
	/**
	 * Called by the page once it has loaded. It starts recording through a simulated mic click,
	 * unless the user guide is still on screen, in which case the guide's dismiss listener starts
	 * it.
	 */
	@JavascriptInterface
	public void onLoadCompleted() {
		System.out.println("is js loadComplete");
		if (guide!= null&&guide.isShowing())
			System.out.println("guide is showing");
		else  {
			System.out.println(isRecording);
			if(!isRecording)
				mUIHandler.sendEmptyMessage(UIHandler.MSG_START_EVAL);
		}
		
	}
	
	@Override
	public byte activityId() {
		return 15;
	}

	UserGuidePopupWindow guide;
	private boolean shouldShowUserGuide = true;
	/**
	 * Only the first focus change with the flag set shows the guide. Dismissing it starts
	 * evaluation if nothing is recording yet, so the automatic start happens once, after the guide
	 * closes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(shouldShowUserGuide) {
		   guide = UserGuidePopupWindow.create(this, 4);
		   guide.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(!isRecording)
				mUIHandler.sendEmptyMessage(UIHandler.MSG_START_EVAL);
			}
		 });
		  guide.showAtLocation(mTitle, Gravity.TOP, 0, 0);
		  shouldShowUserGuide = false;
		  PreferencesUtil.commit("key_firstUseParaphTest", Boolean.valueOf(false));
		}
	}
	
	/** 用于回调到UI线程 **/
	private UIHandler mUIHandler = new UIHandler();
	/**
	 * Brings engine and JS results onto the main thread. MSG_START_EVAL reuses the mic button's
	 * click logic, so it follows the same start/stop state rules as a tap.
	 */
	@SuppressLint("HandlerLeak")
	private class UIHandler extends Handler {
		public static final int MSG_REFRESH_SCORE = 0x01;
		public static final int MSG_EVAL_ERROR = 0x02;
		public static final int MSG_START_EVAL = 0x03;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_SCORE:
				showScoreDialog((EvalParam.EvalScore) msg.obj);
				break;
			case MSG_EVAL_ERROR:
				if (mLoadingDialog != null) {
					mLoadingDialog.dismissDialog();
					mLoadingDialog = null;
				}
				// Shows a fixed text; the message text set in onCompleteLearn and setLocalScore is
				// not read here.
				CustomToast.showToast(ParagraphTestActivity.this, "评测失败啦~", 1000);
				break;
			case MSG_START_EVAL:
				micBtn.performClick();
				break;
				
			default:
				break;
			}
		}
	}
	
	
	/** js call java method begin */
	@Override
	public void onStartEval(int type, String json) {
		if(!NetworkUtils.isnetWorkAvilable(this)) {
			CustomToast.showToast(ParagraphTestActivity.this, "请检查您的网络", 1000);
			return;
		}
		if (json != null) {
			hasSound = false;
			if (mEngine == null) {
				mEngine = new AiETEngine(this, UserInfo.getInstance().getUserId());
			}
			// A random UUID with its dashes removed gives a 32-character hex id for this
			// recording.
			mMp3Id = UUID.randomUUID().toString().replaceAll("-", "");
			mEngine.startEval(EvalParam.getEvalParam(type, mMp3Id),
					EvalParam.getTextFromJson(type, json));
		}
		RewardsManage.firstSpoken(this);
	}

	@Override
	public void onRecordBegin(Object e) {
		isRecording = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onRecordEnd(Object e) {
		isRecording = false;
		endThisTime = true;
		micBtn.setImageDrawable(getResources().getDrawable((R.drawable.footbar_paratalk_play_selector)));
		showLoadingDialog();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onEvent(SEResultParserEn.ResultStatus rs) {

	}

	@Override
	public void onEvalResult(String sndid, SEResultParserEn.ResultScore e) {
		if(e == null){
			return;
		}
		
		int recordDuration = obtainRecordDuration(e);
		if(recordDuration > 0){
			RewardsManage.recordTime(String.valueOf(recordDuration), this);
		}
	}
	
	@Override
	public void onSoundEnergy(int level) {
		if (isRecording) {
			setSoundEnergy(level);
			if(hasSound == false && level > 2) {
				hasSound = true;
			}
		}
	}

	@Override
	public void onCancelSpeech() {

	}

	@Override
	public void onCompleteLearn(SpeechRecordError speechRecordError,
			int errCode, String error) {
		if(errCode != 0) {
			if(isRecording) {
				isRecording = false;
				endThisTime = true;
				micBtn.setImageDrawable(getResources().getDrawable((R.drawable.footbar_paratalk_play_selector)));
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissDialog();
				mLoadingDialog = null;
			}
			Message msg = Message.obtain();
			msg.what = UIHandler.MSG_EVAL_ERROR;
			if (!hasSound) {
				msg.obj = "您好像没有说话哦！";
			} else {
				msg.obj = error;
			}
			mUIHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPendingLearnNext(String json) {

	}

	@Override
	public void onTrackSentence(String json) {

	}

	@Override
	public void setScrollBarEnabled(boolean type) {

	}

	@Override
	public void setSynthText(String text) {
		int tagIndex = text.indexOf("<P>");
		if(tagIndex >= 0){
			int tagEndIndex = text.indexOf("</P>");
			if(tagEndIndex >= 0){
				mSynthText = text.substring(tagIndex, tagEndIndex);
				return;
			}
			else{
				mSynthText = text;
			}
		}
		else{
			mSynthText = text;	
		}
	}
	
	/**
	 * Takes the EndPos of the last sentence, divides it by 1000 and rounds up; an EndPos of 12345
	 * gives 13. It returns 0 when Sentences is null or empty.
	 */
	public int obtainRecordDuration(SEResultParserEn.ResultScore resultScore){
		int sentencesSize = 0;
		int recordDuration = 0;
		
		if (resultScore.Sentences != null){
			sentencesSize = resultScore.Sentences.size();
		}
		
		if (sentencesSize > 0){
			recordDuration = (int)Math.ceil((resultScore.Sentences.get(sentencesSize-1).EndPos / 1000f));
		}
		
		return recordDuration;
		
	}
	
	/**
	 * Averages TotalScore, FluencyScore and AccuracyScore over the sentences in json, reads
	 * IntegrityScore once, and scales each by 20 with rounding up. Sentence totals 4.0 and 3.0
	 * average 3.5, which gives 70. If the JSON cannot be parsed, the total falls back to score.
	 */
	public EvalParam.EvalScore parseScore(double score, String json) {
		double evalScore = 0;
		double FluencyScore = 0;
		double IntegrityScore = 0;
		double AccuracyScore = 0;
		try {
			JSONObject ResultObj = new JSONObject(json);
			IntegrityScore = ResultObj.getDouble("IntegrityScore");
			JSONArray evalResultArray = ResultObj.getJSONArray("Sentences");
			for (int i = 0; i < evalResultArray.length(); i++) {
				JSONObject EvalObj = evalResultArray.getJSONObject(i);
				evalScore += EvalObj.getDouble("TotalScore");
					FluencyScore += EvalObj.getDouble("FluencyScore");
					AccuracyScore += EvalObj.getDouble("AccuracyScore");				
			}
			if(evalResultArray.length()>0) {
			evalScore /= evalResultArray.length();
			FluencyScore /= evalResultArray.length();
			AccuracyScore /= evalResultArray.length();
			}
				
			} catch (JSONException e) {
				e.printStackTrace();
				evalScore = score;
			}
		
			int IntegrityInteger = 0;
			try {
				IntegrityInteger = (int) Math.ceil(IntegrityScore * 20);
			} catch (Exception e) {
				
			}
			int AccuracyInteger = 0;
			try {
				AccuracyInteger = (int) Math.ceil(AccuracyScore * 20);
			} catch (Exception e2) {

			}
			int ScoreInteger = 0;
			try {
				ScoreInteger = (int) Math.ceil(evalScore * 20);
			} catch (Exception e2) {
				ScoreInteger = (int) (evalScore * 20);
			}
			int FluencyInteger = 0;
			try {
				FluencyInteger = (int) Math.ceil(FluencyScore * 20);
			} catch (Exception e2) {

			}
			// A zero integrity is derived so that the four values balance: total 70, fluency 60
			// and accuracy 80 give 210 - 60 - 80 = 70, and a negative result is clamped to 0.
			if(IntegrityInteger == 0) {
				IntegrityInteger = ScoreInteger * 3 - FluencyInteger - AccuracyInteger;
				if(IntegrityInteger < 0) IntegrityInteger = 0;
			}
			return new EvalParam.EvalScore(ScoreInteger, FluencyInteger, IntegrityInteger, AccuracyInteger);

	}

	@Override
	public void setLocalScore(double score, String json) {
		EvalParam.EvalScore evalScore = parseScore(score, json);
		if(score > 0 || hasSound) {
			Message msg = Message.obtain();
			msg.what = UIHandler.MSG_REFRESH_SCORE;
			msg.obj = evalScore;
			mUIHandler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.what = UIHandler.MSG_EVAL_ERROR;
			msg.obj = "您好像没有说话哦！";
			mUIHandler.sendMessage(msg);	
		}
		
		String resId = String.valueOf(mResInfo.mResId);
		saveRecordSave(resId, String.valueOf(evalScore.getTotalScore()), mMp3Id, json);
		RewardsManage.record(String.valueOf(evalScore.getTotalScore()), this);
	}

	@Override
	public String getLocalScore() {
		return null;
	}
	/** js call java method end */

	private void showLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismissDialog();
		}
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.showDialog("评测中...");
	}

	private void showScoreDialog(EvalParam.EvalScore score) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismissDialog();
			mLoadingDialog = null;
		}
		if (mScoreDialog != null) {
			mScoreDialog.dismiss();
		}
	
		// "Once more" runs the mic click logic again. endThisTime is true after a finished
		// recording, so it starts a new evaluation.
		mScoreDialog = new OralScoreDialog.Builder(this)
				.setTotal(score.getTotalScore())
				.setIntegrity(score.getIntegrityScore())
				.setFluency(score.getFluencyScore())
				.setAccuracy(score.getAccuracyScore())
				.setOnceMoreClickListener(new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						micBtn.performClick();
					}
				})
				.setBackClickListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();						
					}
				})
				.create();
			mScoreDialog.show();
	
	}

	/**
	 * Maps energy to one of three mic images: 5 and above gives index 2, 3 to 4 gives index 1, and
	 * anything lower gives index 0.
	 */
	private void setSoundEnergy(int soundEnergy) {
		int index = 0;

		if (12 <= soundEnergy) {
			index = 2;
		} else if (11 <= soundEnergy) {
			index = 2;
		} else if (10 <= soundEnergy) {
			index = 2;
		} else if (9 <= soundEnergy) {
			index = 2;
		} else if (8 <= soundEnergy) {
			index = 2;
		} else if (7 <= soundEnergy) {
			index = 2;
		} else if (6 <= soundEnergy) {
			index = 2;
		} else if (5 <= soundEnergy) {
			index = 2;
		} else if (4 <= soundEnergy) {
			index = 1;
		} else if (3 <= soundEnergy) {
			index = 1;
		} else if (2 <= soundEnergy) {
			index = 0;
		} else if (1 < soundEnergy) {
			index = 0;
		}
		micBtn.setImageDrawable(msetSoundEnergyDrawableList.get(index));
		
	}

	/**
	 * The order must match the indexes chosen in setSoundEnergy, from lowest to highest level.
	 */
	private void initSoundEnergyDrawlist() {
		msetSoundEnergyDrawableList = new ArrayList<Drawable>();
		Resources resources = getResources();
		msetSoundEnergyDrawableList.add(resources.getDrawable(R.drawable.btn_microplay_02));
		msetSoundEnergyDrawableList.add(resources.getDrawable(R.drawable.btn_microplay_03));
		msetSoundEnergyDrawableList.add(resources.getDrawable(R.drawable.btn_microplay_04));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the back button so that evaluation is cancelled before finish;
		// returning false leaves the key unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backBtn.performClick();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageViewGoBack: {
				isRecording = false;
				mRecorderAdapter.cancelEval();
				finish();
			}
				break;
			// The mic button works as a state machine. After a finished or failed run
			// (endThisTime) it starts again. While recording it stops the engine and waits for the
			// score. On the first use it starts.
			case R.id.para_mic_btn: {
				if (endThisTime) {
					endThisTime =  false;
					onStartEval(1, mSynthText);
				} else if (isRecording) {
					endThisTime =  true;
					mRecorderAdapter.stopEval();
					isRecording = false;
					micBtn.setImageDrawable(getResources().getDrawable((R.drawable.footbar_paratalk_play_selector)));
					// The loading dialog is shown only when the network can deliver a score;
					// otherwise the user just gets a toast.
					if (NetworkUtils.isnetWorkAvilable(ParagraphTestActivity.this))
						showLoadingDialog();
					else {
						CustomToast.showToast(ParagraphTestActivity.this,"请检查您的网络", 1000);
					}
				} else {
					onStartEval(1, mSynthText);
				}
			}
				break;
			case R.id.loading_web_error: {
				mLoadingErrorView.setVisibility(View.GONE);
				mWebviewLayout.setVisibility(View.VISIBLE);
				mWebPage.reLoad();
			}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onPhoneCall() {	
		super.onPhoneCall();
		exitAll();
	}
	
	@Override
	public void onHangUp() {
		super.onHangUp();
		isRecording = false;
		endThisTime = true;
		mEngine = new AiETEngine(this, UserInfo.getInstance().getUserId());
		micBtn.setImageDrawable(getResources().getDrawable((R.drawable.footbar_paratalk_play_selector)));
		initWebView();
	}
	
	/**
	 * Sends the score and its JSON to the server through the manager registered under id 1; both
	 * the success and the failure callbacks do nothing.
	 */
	private void saveRecordSave(String resId, String score, String mp3Id, String scoreJson) {
		NetworkManager manager = (NetworkManager)AppEngine.getInstance().getManager((byte) 1);	
		manager.setRecordScore(UserInfo.getInstance().getUserId(), resId, score, mp3Id, scoreJson, new ResponseHandler.saveRecordScoreHandler() {		
			@Override
			public void onSaveScoreSuccess() {
				
			}		
			@Override
			public void onSaveScoreFailed(String msg) {
				
			}
		});
	
	}
	/**
	 * Set in onPause when the activity is torn down, so that onResume knows it has to rebuild.
	 */
	private boolean isHomed=false;
	/**
	 * Switched by messages 0 and 1 in onHandleMessage; while true, onPause does not tear the
	 * activity down.
	 */
	private boolean isGold=false;
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Once set, isHomed is never cleared, so every later resume rebuilds the engine and the
		// web view.
		if(isHomed) {
			isRecording = false;
			endThisTime = true;
			mEngine = new AiETEngine(this, UserInfo.getInstance().getUserId());
			micBtn.setImageDrawable(getResources().getDrawable((R.drawable.footbar_paratalk_play_selector)));
			initWebView();
			
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if(!isGold) {
			isHomed=true;
			exitAll();
		}
		
	}
	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		if(msg.what==0){
			isGold=true;
		} else if(msg.what==1){
			isGold=false;
		}
	}
	
	/**
	 * Releases the engine and every popup; the guide's dismiss listener is removed first so that
	 * dismissing it does not post MSG_START_EVAL.
	 */
	private void exitAll(){
		if(mEngine != null){
			mEngine.terminateEval();
			mEngine = null;
		}
		
		if (mLoadingDialog != null) {
			mLoadingDialog.dismissDialog();
			mLoadingDialog = null;
		}

		if (mScoreDialog != null) {
			mScoreDialog.dismiss();
			mScoreDialog = null;
		}
		
		if(guide != null) {
			guide.setOnDismissListener(null);
			guide.dismiss();
			guide = null;
		}
	}
}
