/*
 * Hosts a local HTML talk-show page in a WebView and bridges it to native playback, speech
 * recording and pronunciation scoring. The constructor builds the WebView wrapper, creates the
 * player and recorder adapters, exposes this object to page scripts and then loads the asset page.
 * The host sends numeric commands through onMessage, which either relays them to the player
 * handler or starts, stops or cancels scoring. The engine reports back through the IAiETCallBack
 * methods, and results, volume levels and status are passed on to the activity handler as
 * Messages. A single loading dialog is shared by endEval, onRecordEnd, showScoreDialog and
 * onCompleteLearn, and a lock guards it.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.common.data.AudioTTSItemInfo;
import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.talkadapter.communicate.CommunicateAdapter;
import com.iflytek.elpmobile.englishweekly.engine.talkadapter.communicate.ICommunicateMethod;
import com.iflytek.elpmobile.englishweekly.engine.talkadapter.player.AndroidCallJsHandler;
import com.iflytek.elpmobile.englishweekly.engine.talkadapter.recorder.JSRecorderAdapter;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.WebViewPage;
import com.iflytek.elpmobile.utils.FileDownloader;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.iflytek.elpmobile.weeklyframework.engines.AiETEngine;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParam;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;

import java.io.File;
import java.util.UUID;

public class HotTopicWebPage extends BaseContentPage implements AiETEngine.IAiETCallBack{
	/** 该组件id号 */
	private final String PLAYER_ID = "android_player";
	private WebViewPage webviewPage;
	private Context mContext;
	private Handler activityCallbackHandler;
	/**
	 * Text to score, as supplied by the page and trimmed in setSynthText; while it is null,
	 * command 11 starts no evaluation.
	 */
	protected String mSynthText = null; //同步语句
	private CommunicateAdapter mCommunicateAdapter;
	protected JSRecorderAdapter mRecorderAdapter = null;
	private AndroidCallJsHandler playerCallJsHandler;
	private HotTopicResourceInfo mResourceInfo;
	/**
	 * Created once in initRecordAdapter and shared with mRecorderAdapter; onDestroy terminates it
	 * and clears the reference.
	 */
	protected AiETEngine mEngine = null;
	/**是否评分*/
	private boolean hasScored = false;
	private LoadingDialog mLoadingDialog;
	/**
	 * Monitor that guards both replacing and dismissing mLoadingDialog.
	 */
	private final String LOADING_LOCKER = "loadingLocker";
	
	public HotTopicWebPage(Context context, HotTopicResourceInfo resInfo, Handler handler){
		super(context);
		mContext = context;
		mResourceInfo = resInfo;
		activityCallbackHandler = handler;
		init();
	}
	private void init(){
		// Every message from the WebViewPage, whatever its code, is forwarded to the activity as
		// -2.
		webviewPage = new WebViewPage(mContext, null, null,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				activityCallbackHandler.sendEmptyMessage(-2);
			}
		});
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		removeAllViews();
		addView(webviewPage, chilidLp);
		// Both adapters need the WebView of webviewPage, so they are created after the page is
		// built and before loading starts.
		initPlayAdapter();
		initRecordAdapter();
		// Registers the @JavascriptInterface methods under the name EnglishWeekly before
		// startLoad, so the asset page can call them.
		webviewPage.getWebView().addJavascriptInterface(this, "EnglishWeekly");
		webviewPage.startLoad("file:///android_asset/HtmlModel/talkshow.html");
	}
	/**
	 * 初始化听和读JS适配器
	 */
	private void initPlayAdapter(){
		playerCallJsHandler = new AndroidCallJsHandler(PLAYER_ID, webviewPage.getWebView());
	}
	/**
	 * 初始化录音和评分JS适配器
	 */
	private void initRecordAdapter(){
		mCommunicateAdapter = new CommunicateAdapter(mContext, webviewPage.getWebView());
		mCommunicateAdapter.setCommunicateListener(new ICommunicateMethod() {
			
			@Override
			public String getLocalScore() {
				return null;
			}
			
			@Override
			public void setSynthText(String synthText) {
				// Keeps the text from the first "<P>" up to the first "</P>", with the opening tag
				// kept and the closing tag left out: "x<P>Hi</P>" gives "<P>Hi". If either tag is
				// missing, the whole text is kept.
				int start = synthText.indexOf("<P>");
				if(start >= 0){
					int end = synthText.indexOf("</P>");
					if(end >= 0){
						mSynthText = synthText.substring(start, end);
						return;
					}
				}
				mSynthText = synthText;
			}
			
			@Override
			public void setScrollBarEnabled(boolean enabled) {
				
				
			}
			
			@Override
			public void setLocalScore(double score, String focusId) {
			}
		});
		// Reuses an existing engine and builds one only when none exists, keyed to the current
		// user id.
		if(mEngine == null){
			mEngine = new AiETEngine(mContext, UserInfo.getInstance().getUserId());
		}
		mRecorderAdapter = new JSRecorderAdapter(webviewPage.getWebView(), mEngine);
		// Routes recorder and engine callbacks to the IAiETCallBack methods of this page.
		mRecorderAdapter.setListen(this);
	}
	public WebView getWebView(){
		return webviewPage.getWebView();
	}
	/**
	 * Dismisses any open dialog before showing a new one, so back-to-back calls such as endEval
	 * followed by onRecordEnd leave only one dialog on screen. mContext must be a BaseActivity.
	 */
	private void showLoading(){
		synchronized(LOADING_LOCKER){
			if(mLoadingDialog != null){
				mLoadingDialog.dismissDialog();
				mLoadingDialog = null;
			}
			mLoadingDialog = new LoadingDialog((BaseActivity) mContext);
			mLoadingDialog.showDialog("评测中...");
		}
	}
	private void dismissLoading(){
		synchronized(LOADING_LOCKER){
			if(mLoadingDialog != null){
				mLoadingDialog.dismissDialog();
				mLoadingDialog = null;
			}
		}
	}
	/**
	 * Sends what=-4 to the activity, with the sound id and resource id in the Bundle and the score
	 * object in obj, then closes the loading dialog.
	 */
	private void showScoreDialog(String sndID, SEResultParserEn.ResultScore score){
		Message msg = Message.obtain();
		msg.what = -4;
		Bundle bundle = new Bundle();
		bundle.putString("SOUNDID", sndID);
		bundle.putString("RESID", mResourceInfo.mResId);
		msg.setData(bundle);
		msg.obj = score;
		activityCallbackHandler.sendMessage(msg);
		dismissLoading();
	}
	/**
	 * Returns the local path of the first question's text file when that file exists. Otherwise it
	 * creates the folder, starts a download to that path and returns the web URL in its place.
	 */
	@JavascriptInterface
	public String jsGetTTSUrl(){
		AudioTTSItemInfo itemInfo = mResourceInfo.mQuestions.get(0);
		String localTTSPath = itemInfo.localPath + File.separator + itemInfo.originalTxtFileName;
		if(!new File(localTTSPath).exists()){
			new File(itemInfo.localPath).mkdirs();
			new FileDownloader(AudioTTSItemInfo.genItemId(itemInfo.resourceId, "0"),
					itemInfo.webTTSUrl, localTTSPath, null).startDownload();
			localTTSPath = itemInfo.webTTSUrl;
		}
		return localTTSPath;
	}
	@JavascriptInterface
	public void jsOnLoadCompleted(){
		// Tells the activity, with code -1, that the page has finished loading.
		activityCallbackHandler.sendEmptyMessage(-1);
	}

	@Override
	public void onMessage(Message msg) {
		// Codes 0, 1, 2 and 4 become player commands: 0 sends 1 then 2, 1 sends 5, 2 sends 4, and
		// 4 sends 3 carrying the original obj. Codes 11, 12 and 13 start, stop and cancel scoring,
		// -3 reloads the page, -4 replays a stored result, and any other code is ignored.
		switch (msg.what) {
		case 13:
			cancelEval();
			break;
		case -4:
			showFormerScore((String)msg.obj);
			break;
		case -3:
			webviewPage.reLoad();
			break;
		case 0:
			playerCallJsHandler.sendEmptyMessage(1);
			playerCallJsHandler.sendEmptyMessage(2);
			break;
		case 1:
			playerCallJsHandler.sendEmptyMessage(5);
			break;
		case 2:
			playerCallJsHandler.sendEmptyMessage(4);
			break;
		case 4:
			Message _msg = Message.obtain();
			_msg.what = 3;
			_msg.obj = msg.obj;
			playerCallJsHandler.sendMessage(_msg);
			break;
		case 11:
			// Always uses sound type 1 together with the text last stored by setSynthText.
			startEval(1, mSynthText);
			break;
		case 12:
			endEval();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Resets hasScored first, then stops with a toast if there is no network; with null text
	 * nothing starts. Each evaluation gets a fresh 32-character id, made from a random UUID with
	 * its four hyphens removed.
	 */
	private void startEval(int soundType, String synthText){
		hasScored = false;
		boolean isnetWorkAvilable = NetworkUtils.isnetWorkAvilable(mContext);
		if(!isnetWorkAvilable){
			CustomToast.showToast(mContext, "请检查您的网络", 1000);
			return;
		}
		if(synthText != null){
			String soundID = UUID.randomUUID().toString().replaceAll("-", "");
			mEngine.startEval(EvalParam.getEvalParam(soundType, soundID), EvalParam.getTextFromJson(soundType, synthText));
		}
	}
	private void cancelEval(){
		mRecorderAdapter.cancelEval();
	}
	/**
	 * Stops recording and shows the loading dialog while the score is pending.
	 */
	private void endEval(){
		mRecorderAdapter.stopEval();
		showLoading();
	}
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
		// The null check makes a repeated onDestroy do nothing.
		if(mEngine != null){
			mEngine.terminateEval();
			mEngine = null;
		}
		
	}

	/**
	 * Unlike command 11, which always uses type 1, this takes the type and text from the caller.
	 */
	@Override
	public void onStartEval(int mCurrEvalType, String synTxt) {
		startEval(mCurrEvalType, synTxt);
		
	}
	/**
	 * 显示历史成绩， 其实就是不调用数据上传
	 * @param evalResult
	 */
	private void showFormerScore(String evalResult){
		// Loads a javascript: URL that calls the page recorder's onEvalResult with an empty second
		// argument. evalResult is inserted unquoted, so it must already be a valid JavaScript
		// literal such as JSON.
		String fucName = String.format("javascript:AndroidRecorder('%s').jsInterface.onEvalResult(" + evalResult
				+ ", '%s');", "android_recorder", "");
		webviewPage.startLoad(fucName);
	}

	@SuppressLint("Wakelock")
	@Override
	public void onRecordBegin(Object event) {
		((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	@Override
	public void onRecordEnd(Object event) {
		((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		showLoading();
		Message msg = Message.obtain();
		msg.what = 18;
		activityCallbackHandler.sendMessage(msg);
		
	}
	@Override
	public void onEvent(SEResultParserEn.ResultStatus status) {

		
	}
	@Override
	public void onEvalResult(String sndid, SEResultParserEn.ResultScore result) {
		// Marked before anything else so that a later error in onCompleteLearn is not reported as
		// a failure.
		hasScored = true;
		showScoreDialog(sndid, result);
		//保存录音文件
		String path = mResourceInfo.mQuestions.get(0).localPath + File.separator + mResourceInfo.RECORD_TMP_NAME;
		File record = new File(path);
		if(record.exists()){
			record.delete();
		}
		mEngine.copySpeex(path);
		
		Message msg = Message.obtain();
		msg.what = 16;
		msg.obj = path;
		activityCallbackHandler.sendMessage(msg);
		double recordDurationSec = 0; // 录音时长
        if (result.Sentences.size() > 0) {
            // EndPos of the last sentence is in milliseconds and is rounded up to whole seconds:
            // 2300 gives 3.0, which is reported as "3.0".
            recordDurationSec = Math.ceil((result.Sentences.get(result.Sentences.size() - 1).EndPos) / 1000.0);
        }
        if (recordDurationSec > 0) {
            RewardsManage.recordTime(String.valueOf(recordDurationSec), mContext);
        }
        
	}
	@Override
	public void onSoundEnergy(int level) {
		Logger.d(getClass().getSimpleName(),"onSoundVolumeChanged,level="+level);
		// Forwards each volume level to the activity as what=14, with the level boxed in obj.
		Message msg = Message.obtain();
		msg.what = 14;
		msg.obj = level;
		activityCallbackHandler.sendMessage(msg);
		
	}
	@Override
	public void onCompleteLearn(SpeechRecordError speechRecordError, int errCode, String error) {
		// Only an error with no score yet counts as failure. It shows a toast, closes the dialog,
		// reloads the page and sends 17 to the activity.
		if(!hasScored && errCode != 0){
			CustomToast.showToast(mContext, "评测失败~", 1000);
			dismissLoading();
			webviewPage.reLoad();
			activityCallbackHandler.sendEmptyMessage(17);
		}
		
	}
	@Override
	public void onPendingLearnNext(String json) {
		
		
	}
	@Override
	public void onTrackSentence(String json) {
		
		
	}
	@Override
	public void onCancelSpeech() {
		
		
	}

}
