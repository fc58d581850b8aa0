/*
 * Connects a WebView page to a speech engine. It builds both handlers and the delegate, exposes
 * the delegate to the page as AndroidRecorderInterface, and registers itself as the engine's
 * listener. Engine callbacks arrive here and go to the delegate, which posts them to
 * AndroidCallJSHandler for the page and the outside listener. Page commands enter through the
 * delegate and go to JSCallAndroidHandler.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.recorder;

import android.webkit.WebView;

import com.iflytek.elpmobile.weeklyframework.engines.AiETEngine;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;

public class JSRecorderAdapter implements AiETEngine.IAiETCallBack{
	
	private static final String INTERFACE_NAME = "AndroidRecorderInterface";
	
	private JSCallAndroidHandler mJSCallHandler = null;
	private AndroidCallJSHandler mJavaCallHandler = null;
	private JSRecorderDelegate mDelegate = null;
	
	/**
	 * The engine must be non-null, because Init calls getEngine().setListen right away.
	 */
	public JSRecorderAdapter(WebView webView, AiETEngine engine){
		mJSCallHandler = new JSCallAndroidHandler(engine);
		mJavaCallHandler = new AndroidCallJSHandler(webView);
		mDelegate = new JSRecorderDelegate(
				mJavaCallHandler, mJSCallHandler);
		Init(webView);
	}
	
	/**
	 * Gives the same outside listener to both handlers, so it sees page commands as well as engine
	 * events.
	 */
	public void setListen(AiETEngine.IAiETCallBack l){
		mJavaCallHandler.setListen(l);
		mJSCallHandler.setListen(l);
	}
	
	public IRecordDelegate getDelegate(){
		return mDelegate;
	}
	
	/**
	 * The adapter replaces any earlier engine listener. The delegate becomes reachable from page
	 * script under INTERFACE_NAME.
	 */
	private void Init(WebView webView){
		mJSCallHandler.getEngine().setListen(this);
		webView.addJavascriptInterface(mDelegate, INTERFACE_NAME);
	}
	
	/**
	 * Runs the page call on the caller's thread, unlike onStopLearn and onLearnNext, which are
	 * posted to the handler.
	 */
	public void onReadyLearn()
	{
		if (mJavaCallHandler != null)
		{
			mJavaCallHandler.onReadyLearn();
		}
	}
	
	public void onStopLearn()
	{
		if (mJavaCallHandler != null)
		{
			mJavaCallHandler.sendEmptyMessage(AndroidCallJSHandler.ON_STOP_LEARN);
		}
	}
	
	public void onLearnNext(String json){
		if (mJavaCallHandler != null)
		{
			mJavaCallHandler.sendMessage(mJavaCallHandler.obtainMessage(AndroidCallJSHandler.ON_LEARN_NEXT, json));
		}
	}
	
	/**
	 * Starts the engine directly with typed parameters. The page's startEval instead reaches the
	 * outside listener through onStartEval.
	 */
	public void startEval(EvalParamType param, String paper){
		mJSCallHandler.getEngine().startEval(param, paper);;
	}
	
	public void stopEval(){
		mDelegate.stopEval();
	}
	
	public void stopRecord(){
		mDelegate.stopRecord();
	}
	
	public void cancelEval(){
		mDelegate.cancelEval();
	}

	@Override
	public void onRecordBegin(Object e) {
		if(mDelegate != null){
			mDelegate.onRecordBegin(e);
		}
	}

	@Override
	public void onRecordEnd(Object e) {
		if(mDelegate != null){
			mDelegate.onRecordEnd(e);
		}
	}

	@Override
	public void onSoundEnergy(int level) {
		if(mDelegate != null){
			mDelegate.onSoundEnergy(level);
		}
	}

	@Override
	public void onCancelSpeech() {
		if(mDelegate != null){
			mDelegate.onCancelSpeech();
		}
	}

	/**
	 * When the engine reports a start, it goes through delegate.startEval as START_EVAL_MSG to
	 * JSCallAndroidHandler. From there it reaches the outside listener's onStartEval.
	 */
	@Override
	public void onStartEval(int type, String json) {
		if(mDelegate != null){
			mDelegate.startEval(type, json);
		}
	}

	@Override
	public void onPendingLearnNext(String json) {
		
	}

	@Override
	public void onTrackSentence(String json) {
		
	}

	@Override
	public void onEvent(SEResultParserEn.ResultStatus rs) {
		if(mDelegate != null){
			mDelegate.onEvent(rs);
		}
	}

	@Override
	public void onEvalResult(String sndid, SEResultParserEn.ResultScore e) {
		if(mDelegate != null){
			mDelegate.onEvalResult(sndid, e);
		}
	}

	/**
	 * speechRecordError is not passed on; only the code and message reach the page and the
	 * listener.
	 */
	@Override
	public void onCompleteLearn(SpeechRecordError speechRecordError,
			int errCode, String error) {
		if(mDelegate != null){
			mDelegate.completeLearn(errCode, error);
		}
	}
}
